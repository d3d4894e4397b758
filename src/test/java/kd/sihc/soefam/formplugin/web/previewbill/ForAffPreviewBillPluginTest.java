/*
 * Checks the bill preview: the preview frame is pointed at the print service with the bill's
 * default template and bill id, and when no template exists a tip asks to set one up.
 */
package kd.sihc.soefam.formplugin.web.previewbill;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.Runner;

class ForAffPreviewBillPluginTest {

    @Test
    void previewsTheBillWithItsDefaultTemplateOrTellsToSetOneUp() {
        String t = Runner.runFile("examples/previewbill.json");
        assertTrue(t.contains("iframeap: src http://localhost:8080/print/preview?template=503&ids=9001"), t);
        // Without a template the setup tip is shown and the frame is never loaded.
        t = Runner.runFile("examples/previewbill-notemplate.json");
        assertTrue(t.contains("tip: 没有设置打印模板，请在“基础服务云>公共设置>打印配置>维护打印模板”中进行设置。"), t);
        assertFalse(t.contains("iframeap"), t);
    }

    @Test
    void aBillWithoutOrgGetsTheGeneralTemplateNotTheOrgRestrictedOne() throws IOException {
        String json = Files.readString(Path.of("examples/previewbill.json"));
        // Removing org 11 from the bill makes the preview pick template 501, the one not
        // restricted to an org, instead of 503.
        String t = Runner.run(json.replace("\"applyformtype\": \"B\", \"org\": 11}", "\"applyformtype\": \"B\"}"));
        assertTrue(t.contains("template=501&"), t);
    }
}
