/*
 * Runs the certificate replacement registration form through scripted scenarios with Runner and
 * checks the transcript text it returns. Each test loads the shared "certreplacereg" example
 * through CertificateInRegPluginTest.example, sometimes rewrites its JSON first, and asserts on
 * substrings: filled entry values, the lookup filter, the confirm dialog, pre-check tips and the
 * records stored afterwards.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import static kd.sihc.soefam.formplugin.web.certificate.CertificateInRegPluginTest.example;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import host.Runner;

class CertificateReplaceRegPluginTest {

    @Test
    void replacesAfterConfirmingAnEffectiveCertificate() throws IOException {
        String t = Runner.run(example("certreplacereg"));
        // the credential with the latest unexpired validity fills the new certificate; expired ones none
        assertTrue(t.contains("value entryentity[0].newcertnumber = \"E2000005\"") && !t.contains("E0900009"), t);
        // One value per entry row; the third row stays null because it has no unexpired credential
        // to take.
        assertTrue(t.contains("newcertnumber is [\"E2000005\", \"E9100009\", null]"), t);
        // The lookup leaves out the certificates already in the entry (5 and 9) and offers only
        // those with stockstatus B.
        assertTrue(t.contains("where id not in [5, 9] and (stockstatus = B)"), t);
        // The first split keeps the output after the cancelled confirm callback, and the second
        // split cuts it at the next event marker, so element 0 is whatever cancelling produced.
        String[] afterCancel = t.split("== \\{\"confirm\":\"CALLBACK_CONFIRM\",\"result\":\"Cancel\"}")[1].split("== ");
        // Cancelling the OKCancel dialog must produce no output at all.
        assertTrue(afterCancel[0].isBlank(), t);
        // Row 9 is refused by the pre-check and leaves the entry, so the final listing has two
        // values.
        assertTrue(t.contains("tip: 9 孙三 护照：无“replace”的操作权限。") && t.endsWith("newcertnumber is [\"E2000005\", null]"), t);
    }

    @Test
    void withoutEffectiveCertificatePrecheckRunsAtOnce() throws IOException {
        // Flipping effectivestatus to "0" removes every effective certificate; (?s) lets the
        // greedy .* span lines up to the last "]", so the whole events array becomes a single
        // preconfirm.
        String t = Runner.run(example("certreplacereg").replace("\"effectivestatus\": \"1\"", "\"effectivestatus\": \"0\"")
                .replaceFirst("(?s)\"events\": \\[.*\\]", "\"events\": [{\"op\": \"preconfirm\"}]"));
        // With no effective certificate, no OKCancel dialog appears and sihc_precheck runs
        // straight away.
        assertTrue(!t.contains("confirm (OKCancel)") && t.contains("operation sihc_precheck succeeded"), t);
        assertTrue(t.contains("tip: 9 孙三 护照：无“replace”的操作权限。") && t.endsWith("operation confirm succeeded"), t);
    }

    @Test
    void confirmStoresNewEffectiveRecordsAndInvalidatesTheOldOnes() throws IOException {
        String t = Runner.run(example("certreplacereg-store"));
        // Only the output after the refusal tip for 403 is examined, so the stored records are the
        // ones printed after confirm.
        String after = t.substring(t.indexOf("tip: 403 王五 护照：无“replace”的操作权限。"));
        assertTrue(after.contains("#401: filperson.employee.name=\"张三\" storageplace=\"A柜\" certinfo.certnumber=\"E4019999\" certinfo.effectivestatus=\"1\""), t);
        assertTrue(after.contains("#402: filperson.employee.name=\"李四\" storageplace=\"B柜\" certinfo.certnumber=\"E4029999\" certinfo.effectivestatus=\"1\""), t);
        // 403, refused by the pre-check, keeps its record
        assertTrue(after.contains("#403: filperson.employee.name=\"王五\" storageplace=\"A柜\" certinfo.certnumber=\"E4030003\""), t);
        // the certificate-info page of 401: the old record no longer effective, the new one effective
        String page = after.substring(after.indexOf("[soefam_certificatedet]"));
        // Entry row 0 of the page is the old record, now marked "0".
        assertTrue(page.contains("entryentity[0].certnumber = \"E4010001\"") && page.contains("entryentity[0].effectivestatus = \"0\""), t);
        assertTrue(page.contains("entryentity[1].certnumber = \"E4019999\"") && page.contains("entryentity[1].effectivestatus = \"1\""), t);
    }
}
