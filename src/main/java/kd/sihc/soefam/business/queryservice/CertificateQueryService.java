/*
 * Read-only queries over four entities: certificates, their certificate records, and the lent-out
 * and return registrations tied to foreign-affairs applications. Each entity has one static helper
 * that every call shares, so instances hold no state. Registration queries start from the common
 * REG_FIELDS columns and add their own date field. The per-application queries also append
 * INSIGHT_FIELDS, and the per-person queries share the filter built by personRegFilter.
 */
package kd.sihc.soefam.business.queryservice;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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
    private static final HRBaseServiceHelper LENTOUTREG_HELPER = new HRBaseServiceHelper(CertificateConstants.ENTITY_CERTLENTOUTREG);
    private static final HRBaseServiceHelper RETURNREG_HELPER = new HRBaseServiceHelper(CertificateConstants.ENTITY_CERTRETURNREG);
    /**
     * Columns that both registration entities have; each caller appends the lent or return date
     * and any joined fields after it.
     */
    private static final String REG_FIELDS = "id,certificate,faid,registerstate,modifier,modifytime";

    /** 办理洞察读取的登记字段：证照的管理状态、类型，修改人姓名 */
    private static final String INSIGHT_FIELDS = ",certificate.managestatus,certificate.concerttype.id,certificate.concerttype.name,modifier.name";

    /** 按id集合查询证照，可附加过滤条件和排序 */
    public DynamicObject[] queryById(String selectProperties, List<?> ids, QFilter filter, String orderBy) {
        QFilter idFilter = new QFilter("id", "in", ids);
        // A null filter leaves only the id condition; orderBy is passed through as given, null
        // included.
        if (filter != null) {
            idFilter.and(filter);
        }
        return CERTIFICATE_HELPER.query(selectProperties, new QFilter[] {idFilter}, orderBy);
    }

    /** 按id查询证照；管理状态、库存状态为空时不限，证件信息有效状态为 null 时不限 */
    public DynamicObject[] queryCertificateById(String selectProperties, List<Long> ids, List<String> manageStatus,
                                                List<String> stockStatus, String effectiveStatus) {
        QFilter filter = new QFilter("id", "in", ids);
        if (manageStatus != null && !manageStatus.isEmpty()) {
            filter.and(new QFilter("managestatus", "in", manageStatus));
        }
        if (stockStatus != null && !stockStatus.isEmpty()) {
            filter.and(new QFilter("stockstatus", "in", stockStatus));
        }
        // Only null skips this condition; an empty string still adds an equality test on the
        // record's effective status.
        if (effectiveStatus != null) {
            filter.and(new QFilter("certinfo.effectivestatus", "=", effectiveStatus));
        }
        return CERTIFICATE_HELPER.query(selectProperties, filter.toArray(), "id asc");
    }

    /** 查询页面参数idList中的证照 */
    public DynamicObject[] queryByIdList(IFormView view) {
        // With no idList parameter, ids is empty and the id filter is still sent with the empty
        // list.
        List<Long> ids = parseIds(view.getFormShowParameter().getCustomParam("idList"));
        return queryById("id,filperson,storageplace,onfilenum,concerttype,certinfo", ids, null, null);
    }

    /** 页面参数中的id列表：列表或其JSON串，为空时为空列表 */
    public static List<Long> parseIds(Object param) {
        if (param instanceof List) {
            // Each element goes through toString, so 12, 12L and "12" all become 12L; a
            // non-numeric element throws NumberFormatException.
            return ((List<?>) param).stream().map(id -> Long.valueOf(id.toString())).collect(Collectors.toList());
        }
        // Any non-list value is read as JSON array text, e.g. "[3,5]" gives [3, 5]; a null
        // parameter yields a new empty ArrayList.
        return param == null ? new ArrayList<>() : JSON.parseArray(param.toString(), Long.class);
    }

    /** 按id查询证件信息，不存在时为null */
    public DynamicObject queryCertInfoByFid(Long certInfoId) {
        return certInfoId == null ? null : CERTINFO_HELPER.queryOne("id,certificate,certnumber,effectivestatus,signdate,pervaldate,signorg,signplace,remarks,faceimage", certInfoId);
    }

    /** 根据个人人员ID集合查询因私出国（境）证照信息 */
    public DynamicObject[] queryCertificatesByGlobalPersonIds(List<Long> globalPersonIds) {
        if (globalPersonIds == null || globalPersonIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return CERTIFICATE_HELPER.query("id,stockstatus,concerttype,certinfo",
                new QFilter("filperson.globalperson.id", "in", globalPersonIds).toArray(), "id asc");
    }

    /** 证照的全部证件信息（含已失效） */
    public DynamicObject[] queryAllCertInfoByCertificateId(Long certificateId) {
        // A null id returns an empty array without querying, so callers can loop over the result
        // unchecked.
        if (certificateId == null) {
            return new DynamicObject[0];
        }
        return CERTINFO_HELPER.query("id,certificate,certnumber,signorg,signdate,pervaldate,remarks,effectivestatus",
                new QFilter("certificate.id", "=", certificateId).toArray(), "id asc");
    }

    /** 人员（全局人员id）在这些外事申请下的证照借出登记 */
    public DynamicObject[] queryLentOutRegByFilPersonId(Long globalPersonId, List<Long> faIds) {
        // Uses the same filter as the return query, so both lists cover the same person and
        // applications; only the date and receiver columns differ.
        return LENTOUTREG_HELPER.query(REG_FIELDS + ",lenddate,receiver", personRegFilter(globalPersonId, faIds), "id asc");
    }

    /** 人员（全局人员id）在这些外事申请下的证照归还登记 */
    public DynamicObject[] queryReturnRegByFilPersonId(Long globalPersonId, List<Long> faIds) {
        return RETURNREG_HELPER.query(REG_FIELDS + ",returndate", personRegFilter(globalPersonId, faIds), "id asc");
    }

    /** 外事申请单关联的证照借出登记（含证照持有人员，供按人员筛选） */
    public DynamicObject[] queryLentOutRegByFaId(Long faId) {
        // No person condition here: every registration of the application is returned, in id
        // order.
        return LENTOUTREG_HELPER.query(REG_FIELDS + INSIGHT_FIELDS + ",lenddate,receiver,certificate.filperson.employee.id",
                new QFilter("faid", "=", faId).toArray(), "id asc");
    }

    /** 按id查询证照借出登记及其证照的类型名称、证件号码，不存在时为null */
    public DynamicObject queryLentOutRegById(Object regId) {
        // regId is passed through as given; the type name and certificate number are joined
        // through the certificate's own references.
        return LENTOUTREG_HELPER.queryOne("id,faid,certificate,certificate.concerttype.name,certificate.certinfo.certnumber,lenddate,registerstate", regId);
    }

    /** 外事申请单关联的证照归还登记 */
    public DynamicObject[] queryReturnRegByFaId(Long faId) {
        return RETURNREG_HELPER.query(REG_FIELDS + INSIGHT_FIELDS + ",returndate", new QFilter("faid", "=", faId).toArray(), "id asc");
    }

    private static QFilter[] personRegFilter(Long globalPersonId, List<Long> faIds) {
        // Both conditions are and-ed: a registration counts only when its application is among
        // faIds and its certificate's filing person has this global person id.
        return new QFilter("faid", "in", faIds).and("certificate.filperson.globalperson.id", "=", globalPersonId).toArray();
    }
}
