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
        assertTrue(t.contains("newcertnumber is [\"E2000005\", \"E9100009\", null]"), t);
        assertTrue(t.contains("where id not in [5, 9] and (stockstatus = B)"), t);
        String[] afterCancel = t.split("== \\{\"confirm\":\"CALLBACK_CONFIRM\",\"result\":\"Cancel\"}")[1].split("== ");
        assertTrue(afterCancel[0].isBlank(), t);
        assertTrue(t.contains("tip: 9 孙三 护照：无“replace”的操作权限。") && t.endsWith("newcertnumber is [\"E2000005\", null]"), t);
    }

    @Test
    void withoutEffectiveCertificatePrecheckRunsAtOnce() throws IOException {
        String t = Runner.run(example("certreplacereg").replace("\"effectivestatus\": \"1\"", "\"effectivestatus\": \"0\"")
                .replaceFirst("(?s)\"events\": \\[.*\\]", "\"events\": [{\"op\": \"preconfirm\"}]"));
        assertTrue(!t.contains("confirm (OKCancel)") && t.contains("operation sihc_precheck succeeded"), t);
        assertTrue(t.contains("tip: 9 孙三 护照：无“replace”的操作权限。") && t.endsWith("operation confirm succeeded"), t);
    }
}
