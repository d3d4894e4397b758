// Stand-in for the base-service library's record of a sent message (kd.sihc.soebs.common.constants.dto.message): one message on one channel, for one business row.
package kd.sihc.soebs.common.constants.dto.message;

import java.util.Date;

public class MsgRecordDTO {

    private Long msgId;
    private Long msgBatchId;
    private Long bizObj;
    private String bizEntityNumber;
    private Long channelId;
    private Long receiverId;
    private Long senderId;
    private Long pushSceneId;
    private String sendStatus;
    private Date sendTime;

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public Long getMsgBatchId() {
        return msgBatchId;
    }

    public void setMsgBatchId(Long msgBatchId) {
        this.msgBatchId = msgBatchId;
    }

    public Long getBizObj() {
        return bizObj;
    }

    public void setBizObj(Long bizObj) {
        this.bizObj = bizObj;
    }

    public String getBizEntityNumber() {
        return bizEntityNumber;
    }

    public void setBizEntityNumber(String bizEntityNumber) {
        this.bizEntityNumber = bizEntityNumber;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public Long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(Long receiverId) {
        this.receiverId = receiverId;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public Long getPushSceneId() {
        return pushSceneId;
    }

    public void setPushSceneId(Long pushSceneId) {
        this.pushSceneId = pushSceneId;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }
}
