/*
 * Drives the not-going-abroad application form through the example's events and checks the
 * transcript and the stored bill. The steps cover refusing an applicant with an open bill,
 * checking the id number, toggling the lend checkbox on the certificate rows, submitting,
 * terminating through the terProcess callback, and closing. A second test checks that rebuilt visa
 * rows lend nothing.
 */
package kd.sihc.soefam.formplugin.web.notgacapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Database;
import host.Runner;
import kd.bos.dataentity.entity.DynamicObject;

class NotGACApplyPluginTest {

    @Test
    void fillsTheApplicantLendsTheCheckedCertificateAndSavesItsTypeSubmitsAndTerminates() {
        String t = Runner.runFile("examples/notgacapply.json");
        // An applicant with an open bill is refused and the employee field is cleared.
        assertTrue(t.contains("error: 李娜当前已有进行中的不出国（境）申请单“BCG-0001”，不能再次发起申请。\n  value employee = null"), t);
        assertTrue(t.contains("value idno = \"11010519491231002X\""), t);
        assertTrue(t.contains("error: 证件号码“110105194912310021”格式不正确"), t);
        // Checking the lend box sets lendcard to 1 and shows the planned lend dates; row 0 stays
        // locked.
        assertTrue(t.contains("row 0 locked: applylend\n  row 1 enabled: applylend\n  value lendcard = \"1\"\n  shown: planlenddate, planreturndate"), t);
        // Unchecking sets lendcard back to 0 and hides the dates again.
        assertTrue(t.contains("ischecked = false\n  row 0 locked: applylend\n  row 1 enabled: applylend\n  value lendcard = \"0\"\n  hidden: planlenddate"), t);
        // After the submit, the approval tab is shown and the insight tab hidden, and then the
        // insight form is embedded for bill 1004.
        assertTrue(t.contains("submit succeeded for [1004]\n  shown: approvaltab\n  hidden: insighttab"), t);
        assertTrue(t.contains("shows form soefam_handleinsight (InContainer in insighttab, ADDNEW) params {id=1004}"), t);
        // The terProcess close callback collapses the base info, and the last close event ends the
        // transcript.
        assertTrue(t.contains("callback terProcess\n== {\"closed\":\"terProcess\"}\n  [soefam_terprocess] closed\n  fs_baseinfo: collapsed")
                && t.endsWith("shown: planlenddate, planreturndate\n  operation refresh done\n== {\"close\":true}\n  closed"), t);
        DynamicObject saved = Database.loadOne("soefam_faapplication", 1004L);
        assertEquals("A", saved.getString("applyformtype"));
        assertEquals(32L, saved.getLong("concerttype.fbasedataid.id"));
        // The saved bill keeps exactly one certificate type, id 32, together with type A and
        // lendcard 1.
        assertEquals(1, saved.getDynamicObjectCollection("concerttype").size());
        assertEquals("1", saved.getString("lendcard"));
    }

    @Test
    void rebuiltVisaRowsLendNothing() {
        String t = Runner.runFile("examples/notgacapply-visareset.json");
        // After the visa rows are rebuilt, lendcard reads 0 and the run ends on that check.
        assertTrue(t.contains("refreshed: visaprocessentity\n  row 0 locked: applylend\n  row 1 enabled: applylend\n  value lendcard = \"0\"")
                && t.endsWith("lendcard is \"0\""), t);
    }
}
