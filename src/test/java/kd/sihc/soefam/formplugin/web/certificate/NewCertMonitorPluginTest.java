/*
 * Runs the new-certificate monitor form and checks its entry rows: audited applications for the
 * certificate's type, newest first, each with its checked certificate types and matter type;
 * unaudited data yields no rows.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.Runner;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class NewCertMonitorPluginTest {

    @Test
    void listsTheAuditedApplicationsForTheCertificatesTypeNewestFirst() throws Exception {
        Runner.runFile("examples/newcertmonitor.json");
        DynamicObjectCollection rows = Runner.root().getModel().getEntryEntity("entryentity");
        // FA-602 is listed before FA-601.
        assertEquals(List.of("FA-602", "FA-601"), rows.stream().map(r -> r.getString("billno")).collect(Collectors.toList()));
        // Row 1's multi-select column holds types 1 and 2.
        assertEquals(List.of(1L, 2L), rows.get(1).getDynamicObjectCollection("concerttype").stream()
                .map(r -> r.getLong("fbasedataid.id")).collect(Collectors.toList()), "checked types, each once");
        assertEquals("新办", rows.get(1).getString("certpromattertype"));
    }

    @Test
    void unauditedApplicationsGiveNoRows() throws Exception {
        Runner.runFile("examples/newcertmonitor-none.json");
        // The entry stays empty rather than holding placeholder rows.
        assertEquals(0, Runner.root().getModel().getEntryRowCount("entryentity"));
    }
}
