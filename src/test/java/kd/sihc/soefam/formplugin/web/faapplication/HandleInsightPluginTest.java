/*
 * Runs the insight examples and checks both the transcript and the entries left in the root form's
 * model. entryentity1 holds the lend activity and entryentity2 the return activity, and each is
 * read back one column at a time through the rows helper.
 */
package kd.sihc.soefam.formplugin.web.faapplication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.Runner;

class HandleInsightPluginTest {

    /**
     * Reads one field from every row of the named entry of the root form, in row order, so it only
     * works after a run has built that form.
     */
    private static List<String> rows(String entry, String field) {
        return Runner.root().getModel().getEntryEntity(entry).stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    @Test
    void groupsLendAndReturnActivityByTheBillsTypeOrder() throws Exception {
        String transcript = Runner.runFile("examples/handleinsight.json");
        assertEquals(List.of("护照", "护照", "港澳通行证"), rows("entryentity1", "certname1"));
        assertEquals("管理员于2024-02-27 10:00终止借出。", rows("entryentity1", "certinfo1").get(0));
        // The terminated lend shows up in entryentity1 but has no counterpart among the returns,
        // so entryentity2 keeps two rows.
        assertEquals(List.of("护照", "港澳通行证"), rows("entryentity2", "certname2"), "no terminated return");
        assertTrue(transcript.contains("entryentity1: row 1 shows pendinglab1"), transcript);
        assertTrue(transcript.contains("entryentity2: row 1 shows completelab2"), transcript);
        // endsWith makes the return panel's visibility the last output of the run; the join uses
        // the platform line separator, not a plain newline.
        assertTrue(transcript.endsWith("hidden: certinfoflex2, certup2" + System.lineSeparator() + "  shown: certdown2"), transcript);
    }

    @Test
    void appliedRegistrationOfACertificateOutOfRangeHidesThePanels() throws Exception {
        String transcript = Runner.runFile("examples/handleinsight-none.json");
        assertTrue(transcript.contains("hidden: certflex1") && transcript.contains("hidden: certflex2"), transcript);
        // Besides hiding both panels, the out-of-range registration leaves the lend entry without
        // rows.
        assertEquals(0, Runner.root().getModel().getEntryRowCount("entryentity1"));
    }
}
