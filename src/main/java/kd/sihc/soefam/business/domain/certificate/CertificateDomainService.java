/*
 * Saves and loads certificates and their certificate-info records through two entity helpers.
 * saveRegCertInfo copies the document fields of a registration row onto an info record, marks it
 * valid, and links the record and the certificate to each other. invalidateCertInfo and
 * saveEditedCertInfo change an existing record. The stock-in and replacement registration services
 * call these methods in a set order for each row.
 */
package kd.sihc.soefam.business.domain.certificate;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;

/**
 * 证照领域服务
 */
public class CertificateDomainService {

    private static final HRBaseServiceHelper CERTIFICATE_HELPER = new HRBaseServiceHelper(CertificateConstants.ENTITY_CERTIFICATE);

    private static final HRBaseServiceHelper CERTINFO_HELPER = new HRBaseServiceHelper(CertificateConstants.ENTITY_CERTINFO);

    /** 登记分录行上的证件信息字段（证件号码除外），对应证件信息的字段 */
    private static final Map<String, String> REG_ROW_FIELDS = ImmutableMap.of("signdate", "signdate", "pervaldate", "pervaldate",
            "signorg", "signorg", "signplace", "signplace", "remarks", "remarks", "faceimageentity", "faceimage");

    /** 证照信息编辑页保存到证件信息的字段 */
    private static final String[] EDIT_FIELDS = {"certnumber", "effectivestatus", "signdate", "pervaldate", "signorg", "signplace", "remarks", "faceimage"};

    /** 保存证照 */
    public void saveCertificate(DynamicObject[] certificates) {
        CERTIFICATE_HELPER.save(certificates);
    }

    /** 按id加载证照 */
    public DynamicObject loadCertificate(Object certificateId) {
        return CERTIFICATE_HELPER.loadDynamicObject(certificateId);
    }

    /** 新的证件信息 */
    public DynamicObject newCertInfo() {
        return CERTINFO_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 登记确认：证件信息取登记分录行上的证件号码（行字段 numberField）、签发日期、有效期、签发机关、签发地点、备注和照片，
     * 设为有效；证照指向它，与证照一同保存
     */
    public void saveRegCertInfo(DynamicObject certificate, DynamicObject certInfo, DynamicObject row, String numberField) {
        // The number field name depends on the caller: "certnumber" for stock-in and
        // "newcertnumber" for replacement.
        certInfo.set("certnumber", row.get(numberField));
        REG_ROW_FIELDS.forEach((rowField, field) -> certInfo.set(field, row.get(rowField)));
        // "1" marks the record valid; invalidateCertInfo writes "0".
        certInfo.set("effectivestatus", "1");
        certInfo.set("certificate", certificate.getPkValue());
        // The info record is saved before the certificate receives its key and is saved, so the
        // certificate is stored only after the record it points to.
        CERTINFO_HELPER.saveOne(certInfo);
        certificate.set("certinfo", certInfo.getPkValue());
        CERTIFICATE_HELPER.saveOne(certificate);
    }

    /** 证件信息失效 */
    public void invalidateCertInfo(DynamicObject certInfo) {
        certInfo.set("effectivestatus", "0");
        CERTINFO_HELPER.saveOne(certInfo);
    }

    /** 证照信息编辑页的保存：页面（其id为证件信息id）上编辑的字段写入证件信息 */
    public void saveEditedCertInfo(DynamicObject edited) {
        DynamicObject certInfo = CERTINFO_HELPER.loadDynamicObject(edited.getPkValue());
        for (String field : EDIT_FIELDS) {
            // All eight fields are overwritten, including effectivestatus, so the edit page also
            // sets validity.
            certInfo.set(field, edited.get(field));
        }
        CERTINFO_HELPER.saveOne(certInfo);
    }
}
