/*
 * Checks that certificate and application queries given a null id return an empty array, an empty
 * collection or null instead of throwing.
 */
package kd.sihc.soefam.business.queryservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.Session;
import kd.sihc.soefam.business.domain.faapply.FaApplyDomainService;

class CertificateQueryServiceTest {

    /** A detail page of a record without id passes null on; every query then gives nothing instead of failing. */
    @Test
    void missingIdsGiveEmptyResults() {
        // Seeds one soefam_certinfo row whose certificate is null, so the null lookups run against
        // a store that is not empty.
        Session.reset(JSON.parseObject("{\"data\": {\"soefam_certinfo\": [{\"id\": 1, \"certificate\": null}]}}"));
        CertificateQueryService certificates = new CertificateQueryService();
        assertEquals(0, certificates.queryAllCertInfoByCertificateId(null).length);
        assertEquals(0, certificates.queryCertificatesByGlobalPersonIds(null).length);
        assertEquals(null, certificates.queryCertInfoByFid(null));
        assertEquals(0, new FaApplyQueryService().getFaApplyByCertId(null).length);
        assertTrue(new FaApplyDomainService().getNewCertApplyBills(null).isEmpty());
    }
}
