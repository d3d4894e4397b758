/*
 * Runs the certificate usage report, which prints one row per lend with its return, application
 * and planned dates, and checks the rows at each step with the helpers from the registration
 * report test. One test reruns the example with its perm object replaced and its events removed.
 */
package kd.sihc.soefam.formplugin.web.foreledger;

import static kd.sihc.soefam.formplugin.web.foreledger.CertFileRegListDataPluginTest.steps;
import static kd.sihc.soefam.formplugin.web.foreledger.CertFileRegListDataPluginTest.withPerm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.Runner;

class CertUsageReportListPluginTest {

    @Test
    void listsEachLendWithItsReturnAndCompletedApplication() {
        String t = Runner.runFile("examples/certusage.json");
        List<List<String>> steps = steps(t);
        List<String> rows = steps.get(0);
        assertEquals(4, rows.size(), t);
        // The newest lend comes first; its return data is filled and its country prints as an
        // empty string.
        assertTrue(rows.get(0).contains("faid=9003,") && rows.get(0).contains("returndate=2023-09-05, goabroad=\"0\", registerstate=\"2\"")
                && rows.get(0).contains("auditdate=2023-08-30, gotocountry=\"\",") && rows.get(0).contains("abrreasonprivate=\"探亲\""), t);
        // The full row shows that for application type C the combined planned dates take the leave
        // and back dates, while the lend dates stay null.
        assertTrue(rows.get(1).contains("id=2, filperson=22, certinfo=62, faid=9002, controlclassify=\"0\", number=\"A002\", lenddate=2023-07-09, name=\"李四\", "
                + "concerttype=\"因公护照\", certnumber=\"G5678\", company=\"集团总部\", adminorg=\"财务部\", position=\"会计\", onfilenum=\"F-002\", job=null, "
                + "returndate=null, goabroad=null, registerstate=\"1\", cadretypename=\"处级\", employee=32, listorg=\"集团\", listmanorg=\"因公外事处\", "
                + "auditdate=2023-07-01, gotocountry=\"德国\", planlenddate=null, planreturndate=null, planleavedate=2023-07-10, planbackdate=2023-07-20, "
                + "planlendorleavedate=2023-07-10, applyformtype=\"C\", planreturnorbackdate=2023-07-20, abrreasonprivate=\"考察\""), t);
        assertTrue(rows.get(2).contains("faid=9001,") && rows.get(2).contains("returndate=2023-04-26, goabroad=\"1\"")
                && rows.get(2).contains("cadretypename=\"中管干部\"") && rows.get(2).contains("gotocountry=\"日本,韩国\""), t);
        // Lend 9005 has registerstate 0 and no audit date or country, yet it is still listed.
        assertTrue(rows.get(3).contains("faid=9005,") && rows.get(3).contains("registerstate=\"0\"") && rows.get(3).contains("auditdate=null, gotocountry=null"), t);
        assertTrue(steps.get(1).size() == 1 && steps.get(1).get(0).contains("faid=9001,"), t);
        // The second event keeps three rows and the third keeps none.
        assertEquals(3, steps.get(2).size(), t);
        assertEquals(0, steps.get(3).size(), t);
    }

    @Test
    void permittedOrgsOfTheHoldersNarrowTheLends() throws IOException {
        // Permitting only person org 12 leaves just the lend of 王五, application 9004.
        List<String> rows = steps(withPerm("certusage.json", "{\"orgs\": {\"soefam_filpermanage\": [12]}}")).get(0);
        assertTrue(rows.size() == 1 && rows.get(0).contains("faid=9004,") && rows.get(0).contains("name=\"王五\""), rows.toString());
    }
}
