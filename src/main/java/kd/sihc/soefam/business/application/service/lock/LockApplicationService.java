/*
 * Reads the platform's data mutex records to report which operation locks are held on given bills,
 * with each lock holder's name and client.
 */
package kd.sihc.soefam.business.application.service.lock;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 数据互斥锁应用服务
 */
public final class LockApplicationService {

    private static final HRBaseServiceHelper MUTEX_HELPER = new HRBaseServiceHelper("bos_datamutex");

    private LockApplicationService() {
    }

    /**
     * 查询单据当前被持有的操作锁，每条含持锁人 user.name 与客户端 client；无锁时返回空数组
     */
    public static DynamicObject[] checkHasMutex(String entityId, List<Object> pkValues, String operationKey) {
        // All three conditions must hold: the same entity, one of the given primary keys, and the
        // same operation key.
        return MUTEX_HELPER.query("user.name,client", new QFilter[] {new QFilter("entitykey", "=", entityId),
                new QFilter("dataobjid", "in", pkValues), new QFilter("opkey", "=", operationKey)});
    }
}
