// Stand-in for the base-service library's message to send (kd.sihc.soebs.common.constants.dto.message): one receiver, its channels and texts.
package kd.sihc.soebs.common.constants.dto.message;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class MessageContentDO {

    private Long msgId;
    private Long receiverId;
    private String receiverName;
    private DynamicObject contact;
    private List<DynamicObject> channels;
    private String title;
    private final Map<String, String> contents = new LinkedHashMap<>();
    private String bizEntityNumber;
    private List<Long> bizIds;

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public Long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(Long receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public DynamicObject getContact() {
        return contact;
    }

    public void setContact(DynamicObject contact) {
        this.contact = contact;
    }

    public List<DynamicObject> getChannels() {
        return channels;
    }

    public void setChannels(List<DynamicObject> channels) {
        this.channels = channels;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The text of each channel by its number. */
    public Map<String, String> getContents() {
        return contents;
    }

    public String getBizEntityNumber() {
        return bizEntityNumber;
    }

    public void setBizEntityNumber(String bizEntityNumber) {
        this.bizEntityNumber = bizEntityNumber;
    }

    public List<Long> getBizIds() {
        return bizIds;
    }

    public void setBizIds(List<Long> bizIds) {
        this.bizIds = bizIds;
    }
}
