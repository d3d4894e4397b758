// Stand-in for the base-service library's message sending (kd.sihc.soebs.business.domain.message): each message is stored as sent
// in the in-memory table soebs_message and shown; a receiver with no contact for a channel fails the whole send.
package kd.sihc.soebs.business.domain.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import host.Transcript;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.common.constants.dto.message.MsgRecordDTO;

public final class ReminderMessageService {

    private static final HRBaseServiceHelper MESSAGE_HELPER = new HRBaseServiceHelper("soebs_message");

    private ReminderMessageService() {
    }

    /** Sends every message on each of its channels; one result per message and channel. */
    public static List<MsgRecordDTO> batchSendMessage(List<MessageContentDO> messages) {
        List<MsgRecordDTO> results = new ArrayList<>();
        for (MessageContentDO message : messages) {
            for (DynamicObject channel : message.getChannels()) {
                String number = channel.getString("number");
                String address = address(message, number);
                if (HRStringUtils.isEmpty(address)) {
                    throw new KDBizException(message.getReceiverName() + "没有“" + channel.getString("name") + "”的联系方式，消息发送失败。");
                }
                Date now = new Date();
                String title = "email".equals(number) ? message.getTitle() : null;
                DynamicObject sent = MESSAGE_HELPER.generateEmptyDynamicObject();
                sent.set("msgid", message.getMsgId());
                sent.set("channel", number);
                sent.set("receiver", message.getReceiverId());
                sent.set("address", address);
                sent.set("title", title);
                sent.set("content", message.getContents().get(number));
                sent.set("sendtime", now);
                MESSAGE_HELPER.saveOne(sent);
                Transcript.add(null, "sent " + channel.getString("name") + " to " + message.getReceiverName() + " <" + address + ">: "
                        + (title == null ? "" : title + " / ") + message.getContents().get(number));
                MsgRecordDTO result = new MsgRecordDTO();
                result.setMsgId(message.getMsgId());
                result.setChannelId(channel.getLong("id"));
                result.setSendStatus("2");
                result.setSendTime(now);
                results.add(result);
            }
        }
        return results;
    }

    /** Mail goes to the business e-mail, SMS to the phone, a system message to the receiver's user. */
    private static String address(MessageContentDO message, String channel) {
        DynamicObject contact = message.getContact();
        if ("email".equals(channel) || "sms".equals(channel)) {
            return contact == null ? null : contact.getString("email".equals(channel) ? "busemail" : "phone");
        }
        Long user = IEmployeeWrapperService.getInstance().queryEmployeeUserRelByEmployeeIds(Collections.singleton(message.getReceiverId()))
                .get(message.getReceiverId());
        return user == null ? null : "user " + user;
    }
}
