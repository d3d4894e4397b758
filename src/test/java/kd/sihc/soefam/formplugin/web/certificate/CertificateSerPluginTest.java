/*
 * Runs the certificate detail slide form against the "certificateser" examples and checks the
 * transcript, the stored data and what the calling form shows. Scenarios cover loading the cached
 * record, deriving effectivestatus from the validity date, recognising uploaded images, the
 * edit-permission gate on save, and images not leaking from one edited record to the next.
 * Database.loadOne reads what the run stored, so these asserts check persistence rather than only
 * the transcript.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import static kd.sihc.soefam.formplugin.web.certificate.CertificateInRegPluginTest.example;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import host.Database;
import host.Runner;

class CertificateSerPluginTest {

    @Test
    void reloadsTheCachedRecordDerivesStatusAndRefreshesTheCaller() throws IOException {
        String t = Runner.run(example("certificateser"));
        assertTrue(t.contains("opened in status EDIT, caption \"证照信息\"") && t.contains("labconcerttype: text \"支持识别"), t);
        assertTrue(t.contains("value certnumber = \"E1000005\"") && t.contains("value faceimage = \"/img/50.jpg\""), t);
        // Expected text uses "\n" and is converted to the platform separator because the
        // transcript is written with System.lineSeparator().
        assertTrue(t.contains("2020-01-01\n  shown: effectivestatus\n  value effectivestatus = \"0\"".replace("\n", System.lineSeparator())), t);
        // A date in the future (2099-01-01) makes the status "1".
        assertTrue(t.contains("2099-01-01\n  shown: effectivestatus\n  value effectivestatus = \"1\"".replace("\n", System.lineSeparator())), t);
        // With no validity date the status field is shown and then hidden again, and no value is
        // derived.
        assertTrue(t.contains("value pervaldate = null\n  shown: effectivestatus\n  hidden: effectivestatus".replace("\n", System.lineSeparator())), t);
        // the stored image is not recognised; the uploaded one asks the licence, which refuses
        assertTrue(t.split("licence").length == 2 && t.contains("\"/img/upload-50.jpg\"\n  licence for soefam ocr refused\n== ".replace("\n", System.lineSeparator())), t);
        // The caller's refresh happens before the success message is shown.
        assertTrue(t.contains("[soefam_certificatedet] operation refresh done\n  sends the actions of soefam_certificatedet to the client\n  success: 保存成功。".replace("\n", System.lineSeparator())), t);
        // The slide form closes last, after the caller's actions are sent.
        assertTrue(t.endsWith("sends the actions of soefam_certificatedet to the client" + System.lineSeparator() + "  closed"), t);
    }

    @Test
    void validityEndingTodayIsStillEffective() throws IOException {
        // Today's date in the same yyyy-MM-dd form as the example, so the boundary case holds on
        // any day the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Starts from status "0" and sets the validity to today; the derived status must then turn
        // to "1".
        String t = Runner.run(example("certificateser").replaceFirst("(?s)\"events\": \\[.*\\]",
                "\"events\": [{\"set\": \"effectivestatus\", \"value\": \"0\"}, {\"set\": \"pervaldate\", \"value\": \"" + today + "\"}]"));
        assertTrue(t.endsWith("value effectivestatus = \"1\""), t);
    }

    @Test
    void withoutEditRightNothingIsSavedNorRefreshed() throws IOException {
        // Adds a permission denial for "edit" right after the user entry and replaces the events
        // with afterShowSlideBill followed by a pre-check.
        String t = Runner.run(example("certificateser").replace("\"user\": 1,", "\"user\": 1, \"perm\": {\"deny\": {\"soefam_certificate\": [\"edit\"]}},")
                .replaceFirst("(?s)\"events\": \\[.*\\]", "\"events\": [{\"custom\": \"afterShowSlideBill\"}, {\"op\": \"sihc_precheck\"}]"));
        // The refusal shows an error, and neither the savedonothing operation nor the success
        // message follows.
        assertTrue(t.contains("error: 无“edit”的操作权限。") && !t.contains("savedonothing") && !t.contains("保存成功"), t);
    }

    @Test
    void saveStoresTheEditedFieldsAndTheCallerShowsThem() throws IOException {
        String t = Runner.run(example("certificateser-store"));
        // Record 202 is saved before the savedonothing operation is reported.
        assertTrue(t.contains("saved soefam_certinfo #202\n  [soefam_certificateser] operation savedonothing succeeded".replace("\n", System.lineSeparator())), t);
        // The caller's entry row 1 shows the edited certificate number and issuing organisation.
        assertTrue(t.contains("value entryentity[1].certnumber = \"E201\"\n  value entryentity[1].signorg = \"国家移民管理局\"".replace("\n", System.lineSeparator())), t);
        // the edit refused by the pre-check stores nothing
        assertEquals("E201", Database.loadOne("soefam_certinfo", 202).getString("certnumber"));
    }

    @Test
    void aRecordEditedAfterAnotherGetsNoneOfItsImage() throws IOException {
        String t = Runner.run(example("certificateser-images"));
        // The first record keeps its own image, and the second reports none.
        assertTrue(t.contains("faceimage is \"/img/E200.jpg\"") && t.contains("faceimage is null\n=="), t);
        // Record 201 stores no face image, yet its remarks and signorg are still saved.
        assertNull(Database.loadOne("soefam_certinfo", 201).get("faceimage"));
        assertEquals("旧证", Database.loadOne("soefam_certinfo", 201).getString("remarks"));
        assertEquals("市公安局", Database.loadOne("soefam_certinfo", 201).getString("signorg"));
    }
}
