package kd.sihc.soefam.formplugin.web.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.Runner;

class CertificateInRegPluginTest {

    static String example(String name) throws IOException {
        return Files.readString(Path.of("examples", name + ".json"));
    }

    @Test
    void registersRowsEditsOneAndDropsTheCertificateWithoutRight() throws IOException {
        String t = Runner.run(example("certinreg"));
        // row 0 from the holder's unexpired credential, row 1 from the certificate (expired validity left out)
        assertTrue(t.contains("value entryentity[0].certnumber = \"E2000005\""), t);
        assertTrue(t.contains("value entryentity[1].certnumber = \"C9000009\"") && !t.contains("entryentity[1].pervaldate = 2024"), t);
        assertTrue(t.contains("value entryentity[1].storagedate = 2023-01-10"), t);
        assertTrue(t.contains("tip: 请选择要执行的数据。\n  tips of batch not shown".replace("\n", System.lineSeparator())), t);
        assertTrue(t.contains("certnumber is [\"E2000005\", \"C9100009\"]"), t);
        assertTrue(t.contains("where id not in [5, 9] and (stockstatus = A)"), t);
        assertTrue(t.contains("tip: 9 孙三 往来港澳通行证：无“regstore”的操作权限。") && t.endsWith("certnumber is [\"E2000005\", \"E1200012\"]"), t);
        // the upload asks the licence, which refuses: no OCR, no field filled
        assertTrue(t.contains("value faceimage = \"/img/upload-9.jpg\"\n  licence for soefam ocr refused\n== ".replace("\n", System.lineSeparator())), t);
        assertTrue(!t.contains("ocr of"), t);
    }

    @Test
    void storedImageOfARowIsNotRecognisedAndDeleteNeedsASelection() throws IOException {
        String t = Runner.run(example("certinreg").replaceFirst("(?s)\"events\": \\[.*\\]", """
                "events": [{"click": "certnumber"}, {"op": "deleteentry"}, {"select": [1], "entry": "entryentity"}, {"op": "deleteentry"},
                           {"get": "certnumber", "entry": "entryentity"}]"""));
        assertTrue(t.contains("value faceimage = \"/img/301.jpg\"") && !t.contains("licence"), t);
        assertTrue(t.contains("tip: 请选择要删除的分录行。" + System.lineSeparator() + "  operation deleteentry cancelled"), t);
        assertTrue(t.endsWith("certnumber is [\"E2000005\"]"), t);
        assertEquals(1, t.split("deleted row").length - 1, t);
    }
}
