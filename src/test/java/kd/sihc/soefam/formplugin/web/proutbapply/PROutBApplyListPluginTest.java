/*
 * Checks that the private-abroad list refuses to open a row locked on the self-service form and
 * opens a free row in a new tab with its caption.
 */
package kd.sihc.soefam.formplugin.web.proutbapply;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class PROutBApplyListPluginTest {

    @Test
    void aRecordLockedOnTheSelfServiceFormDoesNotOpenAndAFreeOneDoes() {
        String t = Runner.runFile("examples/proutbapply-list.json");
        // Clicking row 0 ends at the lock error before the next event marker, and bill 1001 never
        // opens in a tab.
        assertTrue(t.contains("row\":0}\n  error: 李娜正在PC端编辑该记录，请稍后再试。\n=="), t);
        assertTrue(t.contains("shows form soefam_proutbapply #1003 (MainNewTabPage, EDIT)\n  [soefam_proutbapply] caption \"因私出国（境）申请-张伟\""), t);
        assertTrue(!t.contains("#1001 (MainNewTabPage"), t);
    }
}
