package kd.sihc.soefam.business.domain.messagerecord;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 消息提醒记录领域服务
 */
public class MessageRecordDomainService {

    private static final HRBaseServiceHelper REMINDER_RECORD_HELPER = new HRBaseServiceHelper("soefam_reminderrecord");

    /**
     * 业务对象（证照）的提醒记录
     */
    public DynamicObject[] getDynamicObjects(Long bizObjId) {
        return REMINDER_RECORD_HELPER.query("bizobj,msgbatchid,sendtime,sendstatus,sender,msgchannel,pushscene",
                new QFilter("bizobj", "=", bizObjId).toArray());
    }
}
