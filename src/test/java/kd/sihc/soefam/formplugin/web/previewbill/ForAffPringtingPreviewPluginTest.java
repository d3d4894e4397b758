/*
 * Checks the printing preview's template choice: the audit table view uses the parent bill's
 * default template, other views take the first template, and with no template the frame is never
 * set.
 */
package kd.sihc.soefam.formplugin.web.previewbill;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.Runner;

class ForAffPringtingPreviewPluginTest {

    @Test
    void auditViewTakesTheParentBillsDefaultTemplateOthersTheFirst() throws IOException {
        String t = Runner.runFile("examples/printingpreview.json");
        assertTrue(t.contains("iframeap: src http://localhost:8080/print/preview?template=502&ids=9007"), t);
        // Replacing the audittableview key with print switches the template from 502 to 501.
        t = Runner.run(Files.readString(Path.of("examples/printingpreview.json")).replace("\"audittableview\"", "\"print\""));
        assertTrue(t.contains("iframeap: src http://localhost:8080/print/preview?template=501&ids=9007"), t);
        t = Runner.runFile("examples/printingpreview-notemplate.json");
        assertFalse(t.contains("iframeap"), t);
    }
}
