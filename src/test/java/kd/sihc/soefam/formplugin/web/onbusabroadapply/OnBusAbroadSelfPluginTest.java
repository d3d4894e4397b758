/*
 * Tests the self-service business-abroad bill form. A new bill takes its org from the business
 * unit mapped to the applicant's primary admin org, fills the applicant as first visitor and draws
 * a bill number. Further scenarios cover a taken number being redrawn at save, a saved bill
 * keeping its org, an unsaved bill's number being recycled on close, and the applicant row when
 * the relation lacks an org or is not primary.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Database;
import host.Runner;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soefam.business.formservice.CodeRuleService;

class OnBusAbroadSelfPluginTest {

    @Test
    void newFormGetsApplicantOrgAndNumberKeepsApplicantAndRedrawsATakenNumber() {
        String t = Examples.run("onbusabroadself");
        assertTrue(t.contains("value org = 300"), t);
        assertTrue(t.contains("value vispersonentity[0].visemployee = {id=11"), t);
        assertTrue(t.contains("value billno = \"CG2024002\""), t);
        // The applicant's own visitor row cannot be deleted: the tip shows and the click is
        // cancelled, while another visitor row is deleted.
        assertTrue(t.contains("tip: 张伟是单据创建人，不可删除。"), t);
        assertTrue(t.contains("click on sysindel cancelled"), t);
        assertTrue(t.contains("deleted row vispersonentity[1]"), t);
        // The form showed CG2024002, but the stored bill has CG2024003 because the shown number
        // was already taken at save; this flow writes no recycle record.
        DynamicObject saved = Database.loadOne("soefam_faapplication", 1000L);
        assertEquals("CG2024003", saved.getString("billno"));
        assertFalse(t.contains("bos_coderule_recycle"), t);
    }

    @Test
    void aSavedBillKeepsItsOrg() {
        // Bill 502 is stored with org 299 while the mapping for the applicant's admin org 100
        // points to 300, so reading org as 299 shows that opening a saved bill does not overwrite
        // its org.
        String t = Runner.run("""
                {"user": 1, "data": {
                  "hrpi_employee": [{"id": 11, "name": "张伟", "user": {"id": 1}, "assignment": {"id": 21}}],
                  "hrpi_empposorgrel": [{"id": 41, "assignment": {"id": 21}, "isprimary": true, "adminorg": {"id": 100}}],
                  "hrcs_orgbizunit": [{"id": 1, "adminorg": {"id": 100}, "biztype": 1090, "bizobjtype": "soefam_faapplication", "hrbu": {"id": 300}}],
                  "soefam_faapplication": [{"id": 502, "billno": "CG2024002", "applyformtype": "C", "billstatus": "A", "org": {"id": 299}}]},
                 "open": {"form": "soefam_onbusabroad_self", "kind": "bill", "status": "EDIT", "pk": 502}, "events": [{"get": "org"}]}
                """);
        assertTrue(t.endsWith("org is {id=299}"), t);
    }

    @Test
    void closingAnUnsavedFormRecyclesItsNumberForTheNextBill() {
        String t = Examples.run("onbusabroadself-recycle");
        assertTrue(t.contains("saved bos_coderule_recycle"), t);
        // The closed form had drawn CG2024005, as the last test shows for the same scenario; after
        // recycling, the generator hands out 005 again and then continues with 006.
        assertEquals("CG2024005", CodeRuleService.generateNumber("soefam_onbusabroad"));
        assertEquals("CG2024006", CodeRuleService.generateNumber("soefam_onbusabroad"));
    }

    @Test
    void relationWithoutAdminOrgStillHoldsAndProtectsTheApplicant() {
        // Without an admin org on the relation the applicant is still found: the visitor lookup
        // excludes employee 11 and deleting that row is refused.
        String t = Examples.run("onbusabroadself-noorg");
        assertTrue(t.contains("where id not in [11]") && t.endsWith("tip: 张伟是单据创建人，不可删除。\n  click on sysindel cancelled"), t);
    }

    @Test
    void userWithoutPrimaryRelationGetsNoApplicantRow() {
        // With isprimary false no visitor row is written, yet a bill number is still drawn.
        String t = Examples.run("onbusabroadself-recycle", "\"isprimary\": true", "\"isprimary\": false");
        assertFalse(t.contains("vispersonentity"), t);
        assertTrue(t.contains("value billno = \"CG2024005\""), t);
    }
}
