/*
 * Drives stock-in registration of certificates. It loads the certificates named by the page's
 * idList and finds each one's latest stock-in record. On confirm it updates each certificate and
 * its info record and appends a new stock-in record. A single shared instance is reached through
 * init.
 */
package kd.sihc.soefam.business.domain.certificate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.enums.CertStockStatusEnum;

/**
 * 证照入库登记领域服务
 */
public final class CertificateInRegDomainService {

    private static final CertificateInRegDomainService INSTANCE = new CertificateInRegDomainService();

    private static final HRBaseServiceHelper IN_REG_HELPER = new HRBaseServiceHelper("soefam_certinreg");

    private CertificateInRegDomainService() {
    }

    public static CertificateInRegDomainService init() {
        return INSTANCE;
    }

    /** 待入库登记的证照（页面参数idList） */
    public DynamicObject[] getCertificateArray(IFormView view) {
        return ServiceFactory.getService(CertificateQueryService.class).queryByIdList(view);
    }

    /** 各证照最新一条入库登记记录，按证照id */
    public Map<Long, DynamicObject> getEffectiveData(DynamicObject[] certificates) {
        // Only records flagged latestrecord "1" are read. queryValidData keys them by certificate
        // id as a Long and keeps the first record when several share an id.
        QFilter filter = new QFilter("certificate", "in", Arrays.stream(certificates).map(c -> c.getLong("id")).collect(Collectors.toList()));
        filter.and(new QFilter("latestrecord", "=", "1"));
        Map<Long, DynamicObject> regs = new HashMap<>(16);
        CertificateMgDomainService.init().queryValidData("soefam_certinreg", filter, "certificate,storagedate,remark", "certificate")
            .forEach((certificateId, reg) -> regs.put((Long) certificateId, reg));
        return regs;
    }

    /**
     * 入库登记确认：逐行写入证照的证件信息（证照原有的，没有时新建），证照在库，取行上的存放地点与档案号；
     * 并记一条入库登记（入库日期、备注）为最新，该证照此前最新的一条不再是
     */
    public void confirm(DynamicObjectCollection rows) {
        CertificateDomainService certificateDomainService = ServiceFactory.getService(CertificateDomainService.class);
        for (DynamicObject row : rows) {
            // Rows reference certificates by certificateentity.id, and each row is handled and
            // saved on its own.
            DynamicObject certificate = certificateDomainService.loadCertificate(row.getLong("certificateentity.id"));
            DynamicObject certInfo = certificate.getDynamicObject("certinfo");
            // Stock status, storage place and file number are set before saveRegCertInfo, because
            // that method saves the certificate.
            certificate.set("stockstatus", CertStockStatusEnum.STATUS_IN.getKey());
            certificate.set("storageplace", row.get("storagelocation"));
            certificate.set("onfilenum", row.get("onfilenum"));
            // An existing info record is reused, so its previous number and dates are overwritten;
            // a certificate without one gets a new record.
            certificateDomainService.saveRegCertInfo(certificate, certInfo == null ? certificateDomainService.newCertInfo() : certInfo, row, "certnumber");
            // The previous latest records are read and cleared before the new one is created, so
            // the new record is never reset. When none are found, an empty array is saved.
            DynamicObject[] latest = IN_REG_HELPER.query("id,latestrecord",
                    new QFilter("certificate", "=", certificate.getPkValue()).and(new QFilter("latestrecord", "=", "1")).toArray());
            for (DynamicObject reg : latest) {
                reg.set("latestrecord", "0");
            }
            IN_REG_HELPER.save(latest);
            DynamicObject reg = IN_REG_HELPER.generateEmptyDynamicObject();
            reg.set("certificate", certificate.getPkValue());
            reg.set("storagedate", row.get("storagedate"));
            reg.set("remark", row.get("remark"));
            reg.set("latestrecord", "1");
            IN_REG_HELPER.saveOne(reg);
        }
    }
}
