/*
 * Runs a single foreign-affairs record form and checks the summary it builds from the application:
 * bill id, destination countries, planned count and the person's lent certificates. The no-lend
 * scenario reports back through the parent's jsonstr instead of revealing the layout.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.Runner;
import kd.bos.entity.datamodel.IDataModel;

class ForAffRecPluginTest {

    @Test
    void summarisesTheApplicationWithThePersonsLentCertificatesAndOpensIt() throws Exception {
        String transcript = Runner.runFile("examples/foraffrec.json");
        IDataModel model = Runner.root().getModel();
        assertEquals("301", model.getValue("billid"));
        // Destination countries are joined with ";".
        assertEquals("日本;韩国", model.getValue("gotocountry").toString());
        assertEquals(10L, model.getValue("plannum"));
        assertEquals(List.of(1L, 2L), model.getEntryEntity("entryentity").stream()
                .map(row -> row.getLong("concerttype.id")).collect(Collectors.toList()), "not the unlent one, not another person's");
        // Row 0 has no return date, while row 1 shows one.
        assertNull(model.getValue("returndate", 0));
        assertEquals("2024-03-12", host.Json.show(model.getValue("returndate", 1)));
        assertTrue(transcript.contains("[soefam_certificatedetfrec] shown: forrecflex"), "the last record reveals the layout");
        // The record opens the application itself in view mode in a new tab.
        assertTrue(transcript.contains("shows form soefam_faapplication #301 (MainNewTabPage, VIEW)"), transcript);
    }

    @Test
    void applicationWithoutLentCertificatesHidesTheCardsAndWaitsForTheOtherRecords() throws Exception {
        String transcript = Runner.runFile("examples/foraffrec-nolend.json");
        // Without lent certificates the card area and the country field are hidden.
        assertTrue(transcript.contains("hidden: forcardflex"), transcript);
        assertTrue(transcript.contains("hidden: gotocountry"), transcript);
        assertEquals(3L, Runner.root().getModel().getValue("plannum"));
        // The record reports itself in the parent's jsonstr, keyed by "1".
        assertEquals("{\"1\":1}", Runner.root().getParentView().getModel().getValue("jsonstr"));
        // Because other records are still pending, this record does not reveal the layout.
        assertFalse(transcript.contains("shown: forrecflex"), transcript);
    }
}
