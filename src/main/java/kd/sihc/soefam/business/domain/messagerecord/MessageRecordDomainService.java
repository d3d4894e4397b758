/*
 * Builds, stores and updates reminder records in the entity named by SOEFAM_REMINDERRECORD.
 * getMsgRecordDTOS expands each message into one record per channel and business object, all
 * sharing one new batch id and starting in the sending state. saveMessageByMsgIds writes those
 * records. updateIntoStorage later overwrites the send status and time on every stored row that
 * matches a result's message id and channel. getDynamicObjects lists the records of one business
 * object.
 */
package kd.sihc.soefam.business.domain.messagerecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.common.constants.dto.message.MsgRecordDTO;
import kd.sihc.soefam.business.formservice.MesReminderFormService;
import kd.sihc.soefam.common.constants.MsgRecordConstant;
import kd.sihc.soefam.common.enums.MesStatusNameEnum;

/**
 * 消息提醒记录领域服务
 */
public class MessageRecordDomainService implements MsgRecordConstant {

    private static final HRBaseServiceHelper REMINDER_RECORD_HELPER = new HRBaseServiceHelper(SOEFAM_REMINDERRECORD);

    /**
     * 业务对象（证照）的提醒记录
     */
    public DynamicObject[] getDynamicObjects(Long bizObjId) {
        return REMINDER_RECORD_HELPER.query("bizobj,msgbatchid,sendtime,sendstatus,sender,msgchannel,pushscene",
                new QFilter("bizobj", "=", bizObjId).toArray());
    }

    /**
     * 本次发送的提醒记录：每条消息、每个渠道、每个业务对象一条，同一批次号，发送人为当前用户，状态为发送中
     */
    public List<MsgRecordDTO> getMsgRecordDTOS(List<MessageContentDO> messages, String pushScene) {
        // One batch id is generated per call, so every record built in the same call can be
        // grouped by it.
        long batchId = ID.genLongId();
        List<MsgRecordDTO> records = new ArrayList<>();
        // Example: 2 messages, each with 2 channels and 3 business ids, give 2 × 2 × 3 = 12
        // records; the receiver comes from the message, not from the business object.
        for (MessageContentDO message : messages) {
            for (DynamicObject channel : message.getChannels()) {
                for (Long bizId : message.getBizIds()) {
                    MsgRecordDTO record = new MsgRecordDTO();
                    record.setMsgId(message.getMsgId());
                    record.setMsgBatchId(batchId);
                    record.setBizObj(bizId);
                    record.setBizEntityNumber(message.getBizEntityNumber());
                    record.setChannelId(channel.getLong("id"));
                    record.setReceiverId(message.getReceiverId());
                    record.setSenderId(RequestContext.get().getCurrUserId());
                    // A push scene missing from the mapping gives a null push scene id.
                    record.setPushSceneId(MesReminderFormService.STATUS_NUMBER_MAPPING.get(pushScene));
                    record.setSendStatus(MesStatusNameEnum.SENDING.getKey());
                    // Each record takes its own Date, so times within one batch can differ
                    // slightly.
                    record.setSendTime(new Date());
                    records.add(record);
                }
            }
        }
        return records;
    }

    /**
     * 保存提醒记录
     */
    public void saveMessageByMsgIds(List<MsgRecordDTO> records) {
        // Rows are saved one at a time, so a failure leaves the earlier rows stored.
        for (MsgRecordDTO record : records) {
            DynamicObject row = REMINDER_RECORD_HELPER.generateEmptyDynamicObject();
            row.set("msgid", record.getMsgId());
            row.set("msgbatchid", record.getMsgBatchId());
            row.set("bizobj", record.getBizObj());
            row.set("bizentity", record.getBizEntityNumber());
            row.set("msgchannel", record.getChannelId());
            row.set("receiver", record.getReceiverId());
            row.set("sender", record.getSenderId());
            row.set("pushscene", record.getPushSceneId());
            row.set("sendstatus", record.getSendStatus());
            row.set("sendtime", record.getSendTime());
            REMINDER_RECORD_HELPER.saveOne(row);
        }
    }

    /**
     * 按发送结果（消息、渠道）更新提醒记录的发送状态与发送时间
     */
    public void updateIntoStorage(List<MsgRecordDTO> sendResults) {
        for (MsgRecordDTO result : sendResults) {
            // The match uses only message id and channel, so the rows of every business object
            // sharing that pair get the same status and time.
            DynamicObject[] rows = REMINDER_RECORD_HELPER.query("sendstatus,sendtime", new QFilter("msgid", "=", result.getMsgId())
                    .and(new QFilter("msgchannel", "=", result.getChannelId())).toArray());
            for (DynamicObject row : rows) {
                row.set("sendstatus", result.getSendStatus());
                row.set("sendtime", result.getSendTime());
            }
            // Saves once per result; when nothing matches, an empty array is passed.
            REMINDER_RECORD_HELPER.save(rows);
        }
    }
}
