/*
 * Runs the certificate loan-term form through the "certloanterm" example and checks how rows are
 * filled with each holder's latest application, what the lookup offers, the batch pre-check and
 * the task ids returned to the parent. The failing scenario reads Transcript.text() after the
 * exception, so the output written before the failure is still inspected.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import static kd.sihc.soefam.formplugin.web.certificate.CertificateInRegPluginTest.example;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import host.Runner;
import host.Transcript;
import kd.bos.exception.KDException;

class CertloantermPluginTest {

    @Test
    void choosesApplicationsAndHandsTaskIdsBack() throws IOException {
        String t = Runner.run(example("certloanterm"));
        // rows in holder order, each with its latest application shown by form type
        assertTrue(t.indexOf("entryentity[0].certificateentity = {id=9") > 0 && t.contains("value entryentity[1].relevancyapply = \"因私出国（境）申请单\""), t);
        // the lookup offers only the applications awaiting the lend of certificate 9
        assertTrue(t.contains("listing soefam_faapplication where id in [402, 403]"), t);
        // Choosing application 403 in the lookup sets its id, its form type "A" and the matching
        // form name.
        assertTrue(t.contains(("value entryentity[0].faid = 403\n  value entryentity[0].applyformtype = \"A\"\n"
                + "  value entryentity[0].relevancyapply = \"不出国（境）申请单\"").replace("\n", System.lineSeparator())), t);
        // Batch tips are suppressed; the lookup leaves out certificates 9 and 5 already in the
        // entry and requires managestatus B.
        assertTrue(t.contains("tips of batch not shown") && t.contains("where id not in [9, 5] and (managestatus = B)"), t);
        // Row 12 is refused by the pre-check, and the taskIds from the page option go back to the
        // parent.
        assertTrue(t.contains("tip: 12 王五 护照：无“regterminloan”的操作权限。") && t.contains("returns to parent: [7001, 7002]"), t);
        // After the refused row is dropped, the two remaining rows hold applications 403 and 401.
        assertTrue(t.endsWith("faid is [403, 401]"), t);
    }

    @Test
    void confirmWithoutTaskIdsReturnsNothing() throws IOException {
        // An empty option map means there are no taskIds to return.
        String t = Runner.run(example("certloanterm").replace("\"option\": {\"taskIds\": \"[7001,7002]\"}", "\"option\": {}"));
        assertTrue(t.contains("operation confirm succeeded") && !t.contains("returns to parent"), t);
    }

    @Test
    void missingLatestApplicationStopsTheFillAndDropsItsRow() throws IOException {
        // Removing application 401 from the data leaves the second row with no latest application.
        String scenario = example("certloanterm").replace("{\"id\": 401, \"billno\": \"FA-401\", \"applyformtype\": \"B\"},", "");
        // The fill aborts with a KDException, which escapes Runner.run.
        assertThrows(KDException.class, () -> Runner.run(scenario));
        String t = Transcript.text();
        // Row 0 was already filled with 402 before the failure, and the failing row is deleted
        // last.
        assertTrue(t.contains("value entryentity[0].faid = 402") && t.endsWith("deleted row entryentity[1]"), t);
    }
}
