/*
 * Runs the self-service not-going-abroad scenario from its example file and checks both the
 * transcript and the stored data. The list opens the self form in a new tab with the user filled
 * in as visitor. The first of two open applications is saved, and saving the second is cancelled
 * with an in-progress error.
 */
package kd.sihc.soefam.formplugin.web.notgacapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Database;
import host.Runner;
import kd.bos.orm.query.QFilter;

class NotGACApplySelfPluginTest {

    @Test
    void theListOpensTheSelfFormAndTheFirstOfTwoOpenSelfApplicationsIsSavedAndTheSecondIsRefused() {
        String t = Runner.runFile("examples/notgacapply-self.json");
        assertTrue(t.contains("shows form soefam_notgacapply_self (MainNewTabPage, ADDNEW)"), t);
        assertTrue(t.contains("[soefam_notgacapply_self] value vispersonentity[0].visemployee = {id=11"), t);
        assertTrue(t.contains("error: 您当前已有进行中的不出国（境）申请单“BCG-0003”，不能再次发起申请。\n"
                + "  [soefam_notgacapply_self] operation save cancelled"), t);
        // Only the first application reaches the store, so bill 1004 carries employee 11 and
        // exactly one self record belongs to that employee.
        assertEquals(11L, Database.loadOne("soefam_faapplication", 1004L).getLong("employee.id"));
        assertEquals(1, Database.load("soefam_notgacapply_self", new QFilter("employee.id", "=", 11L)).size());
    }
}
