/*
 * Runs the certificate registration page from the certinreg examples and checks rows filled from
 * credentials and certificates, edits, deletes, permission filtering, image upload and the effects
 * of storing. example reads examples/<name>.json and is package-visible so the view test can reuse
 * it. The second test swaps the event list with a regex, and the third follows one store through
 * the lists, the menu counts, the report and the info page.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.Database;
import host.Runner;

class CertificateInRegPluginTest {

    static String example(String name) throws IOException {
        // Resolves against the working directory; a missing file throws IOException.
        return Files.readString(Path.of("examples", name + ".json"));
    }

    @Test
    void registersRowsEditsOneAndDropsTheCertificateWithoutRight() throws IOException {
        String t = Runner.run(example("certinreg"));
        // row 0 from the holder's unexpired credential, row 1 from the certificate (expired validity left out)
        assertTrue(t.contains("value entryentity[0].certnumber = \"E2000005\""), t);
        assertTrue(t.contains("value entryentity[0].signdate = 2024-05-01"), t);
        // Row 1 must get its certificate number but no pervaldate from 2024.
        assertTrue(t.contains("value entryentity[1].certnumber = \"C9000009\"") && !t.contains("entryentity[1].pervaldate = 2024"), t);
        assertTrue(t.contains("value entryentity[1].storagedate = 2023-01-10"), t);
        // The two-line tip block is matched with the platform line separator in place of "\n".
        assertTrue(t.contains("tip: 请选择要执行的数据。\n  tips of batch not shown".replace("\n", System.lineSeparator())), t);
        assertTrue(t.contains("certnumber is [\"E2000005\", \"C9100009\"]"), t);
        // The selector excludes ids 5 and 9, which already sit in rows, and keeps only stockstatus
        // A.
        assertTrue(t.contains("where id not in [5, 9] and (stockstatus = A)"), t);
        // Certificate 9 lacks the regstore right, so it is dropped with a tip and the final
        // numbers are E2000005 and E1200012.
        assertTrue(t.contains("tip: 9 孙三 往来港澳通行证：无“regstore”的操作权限。") && t.endsWith("certnumber is [\"E2000005\", \"E1200012\"]"), t);
        // the upload asks the licence, which refuses: no OCR, no field filled
        assertTrue(t.contains("value faceimage = \"/img/upload-9.jpg\"\n  licence for soefam ocr refused\n== ".replace("\n", System.lineSeparator())), t);
        assertTrue(!t.contains("ocr of"), t);
    }

    @Test
    void storedImageOfARowIsNotRecognisedAndDeleteNeedsASelection() throws IOException {
        // (?s) lets .* cross newlines, and the greedy .* runs to the last ] in the text, so events
        // must be the final array in the example.
        String t = Runner.run(example("certinreg").replaceFirst("(?s)\"events\": \\[.*\\]", """
                "events": [{"click": "certnumber"}, {"op": "deleteentry"}, {"select": [1], "entry": "entryentity"}, {"op": "deleteentry"},
                           {"get": "certnumber", "entry": "entryentity"}]"""));
        assertTrue(t.contains("value faceimage = \"/img/301.jpg\"") && !t.contains("licence"), t);
        assertTrue(t.contains("tip: 请选择要删除的分录行。" + System.lineSeparator() + "  operation deleteentry cancelled"), t);
        assertTrue(t.endsWith("certnumber is [\"E2000005\"]"), t);
        // Exactly one row is deleted, because the first deleteentry has no selection and is
        // cancelled.
        assertEquals(1, t.split("deleted row").length - 1, t);
    }

    @Test
    void confirmStoresTheAllowedCertificatesForTheListMenuReportAndInfoPage() throws IOException {
        String t = Runner.run(example("certinreg-store"));
        // after starts at the 303 refusal tip, so checks on it see only what follows the store.
        String after = t.substring(t.indexOf("tip: 303 王五 护照：无“regstore”的操作权限。"));
        // the not-stored list keeps only 303, refused by the pre-check; the in-stock list shows 301 and 302 with their storage dates
        assertTrue(after.contains("[soefam_certificatedidno] page of soefam_certificate: 1 rows\n  [soefam_certificatedidno]   #303:"), t);
        assertTrue(after.contains("#301: filperson.employee.name=\"张三\" concerttype.name=\"护照\" storageplace=\"A柜\" recentfatext=null warehousingdate=\"2025-03-01\""), t);
        assertTrue(after.contains("#302: filperson.employee.name=\"李四\" concerttype.name=\"护照\" storageplace=\"B柜\" recentfatext=null warehousingdate=\"2025-03-02\""), t);
        // The not-stored count is 3 before the store and 1 after it, and the in-stock count is 3
        // afterwards.
        assertTrue(t.contains("未入库 ( 3 ) ") && after.contains("未入库 ( 1 ) ") && after.contains("在库 ( 3 ) "), t);
        assertTrue(t.contains("2 report rows") && after.contains("4 report rows"), t);
        assertTrue(after.contains("storagedate=2025-03-02, regtype=\"入库\"") && after.contains("storagedate=2025-03-01, regtype=\"入库\""), t);
        assertTrue(after.contains("[soefam_certinfodet] value entryentity[1].certnumber = \"E3020002\"") && after.contains("value innum = 2"), t);
        // The stored certificate's info carries the row's face image, and the older registration
        // 81 has latestrecord "0".
        assertEquals("/img/302.jpg", Database.loadOne("soefam_certificate", 302).getString("certinfo.faceimage"));
        assertEquals("0", Database.loadOne("soefam_certinreg", 81).getString("latestrecord"));
    }
}
