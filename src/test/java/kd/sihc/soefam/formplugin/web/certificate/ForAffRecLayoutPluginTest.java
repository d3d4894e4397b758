/*
 * Opens the foreign-affairs record layout for a certificate and checks the record forms it embeds,
 * one per application. Each embedded soefam_foraffrec view is read back from Session.views(),
 * using its faid, container target key and "later" parameter, to prove order and placement.
 * Further scenarios change the certificate id or remove a planned date.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.Runner;
import host.Session;

class ForAffRecLayoutPluginTest {

    @Test
    void embedsOneRecordFormPerApplicationOfTheCertificateNewestFirst() throws Exception {
        String transcript = Runner.runFile("examples/foraffreclayout.json");
        // Each embedded record is written as faid@targetKey#later, so one string checks its
        // container and position together.
        List<Object> records = Session.views().stream().filter(v -> "soefam_foraffrec".equals(v.getFormShowParameter().getFormId()))
                .map(v -> v.getFormShowParameter().getCustomParam("faid") + "@" + v.getFormShowParameter().getOpenStyle().getTargetKey()
                        + "#" + v.getFormShowParameter().getCustomParam("later"))
                .collect(Collectors.toList());
        // Application 302 is first, and each record sits in a container named by its own faid with
        // "later" counting from 1.
        assertEquals(List.of("302@302#1", "301@301#2", "303@303#3"), records);
        // The layout's jsonstr is left as an empty JSON object.
        assertEquals("{}", Runner.root().getModel().getValue("jsonstr"));
        assertTrue(transcript.contains("hidden: nodataflex"), transcript);
        assertTrue(transcript.contains(System.lineSeparator() + "  shown: forrecflex"), "the last record reveals the layout");
    }

    @Test
    void certificateWithoutApplicationsEmbedsNothing() throws Exception {
        // Certificate 105 has no applications in the example data.
        String transcript = Runner.run(Files.readString(Path.of("examples/foraffreclayout.json")).replace("\"certId\": 101", "\"certId\": 105"));
        // No form is shown and nodataflex is never touched.
        assertFalse(transcript.contains("shows form"), transcript);
        assertFalse(transcript.contains("nodataflex"), transcript);
    }

    @Test
    void anApplicationWithoutAPlannedDateComesLast() throws Exception {
        // Removing 302's planned lend date moves it to the end.
        Runner.run(Files.readString(Path.of("examples/foraffreclayout.json")).replace("\"planlenddate\": \"2024-05-01\", ", ""));
        List<Object> records = Session.views().stream().filter(v -> "soefam_foraffrec".equals(v.getFormShowParameter().getFormId()))
                .map(v -> v.getFormShowParameter().getCustomParam("faid")).collect(Collectors.toList());
        assertEquals(List.of("301", "303", "302"), records);
    }
}
