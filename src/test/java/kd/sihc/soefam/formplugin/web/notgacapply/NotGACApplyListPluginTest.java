/*
 * Runs the not-going-abroad list example and checks that only its two bills are paged, that a
 * record locked on mobile is refused on open, and that another record opens in a new tab with a
 * caption carrying the applicant's name.
 */
package kd.sihc.soefam.formplugin.web.notgacapply;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class NotGACApplyListPluginTest {

    @Test
    void listsOnlyNotGoingAbroadBillsAndARecordLockedOnMobileDoesNotOpen() {
        String t = Runner.runFile("examples/notgacapply-list.json");
        assertTrue(t.contains("page of soefam_notgacapply: 2 rows\n    #1002"), t);
        // The error sits right between the row-0 event and the next event, so nothing opens for
        // that row.
        assertTrue(t.contains("row\":0}\n  error: 李娜正在移动端编辑该记录，请稍后再试。\n=="), t);
        assertTrue(t.contains("shows form soefam_notgacapply #1005 (MainNewTabPage, EDIT)\n  [soefam_notgacapply] caption \"不出国（境）申请-王强\""), t);
    }
}
