package kd.sihc.soefam.business.queryservice;

import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;

/**
 * 证照查询服务
 */
public class CertificateQueryService {

    private static final HRBaseServiceHelper CERTIFICATE_HELPER = new HRBaseServiceHelper(CertificateConstants.ENTITY_CERTIFICATE);
    private static final HRBaseServiceHelper CERTINFO_HELPER = new HRBaseServiceHelper(CertificateConstants.ENTITY_CERTINFO);

    /** 按id集合查询证照，可附加过滤条件和排序 */
    public DynamicObject[] queryById(String selectProperties, List<Long> ids, QFilter filter, String orderBy) {
        QFilter idFilter = new QFilter("id", "in", ids);
        if (filter != null) {
            idFilter.and(filter);
        }
        return CERTIFICATE_HELPER.query(selectProperties, new QFilter[] {idFilter}, orderBy);
    }

    /** 查询页面参数idList中的证照 */
    public DynamicObject[] queryByIdList(IFormView view) {
        Object idList = view.getFormShowParameter().getCustomParam("idList");
        List<Long> ids = idList == null ? Collections.emptyList() : JSON.parseArray(idList.toString(), Long.class);
        return queryById("id,filperson,storageplace,onfilenum,concerttype,certinfo", ids, null, null);
    }

    /** 按id查询证件信息，不存在时为null */
    public DynamicObject queryCertInfoByFid(Long certInfoId) {
        return certInfoId == null ? null : CERTINFO_HELPER.queryOne("id,certificate,certnumber,effectivestatus,signdate,pervaldate,signorg,signplace,remarks,faceimage", certInfoId);
    }
}
