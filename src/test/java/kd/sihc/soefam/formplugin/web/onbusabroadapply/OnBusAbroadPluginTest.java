/*
 * Covers the managed business-abroad bill form through example scenarios and one inline scenario,
 * asserting on the runner's transcript and on the database afterwards. A new bill is built event
 * by event, then saved and reloaded as bill 1000. The edit scenario relies on a lock record to
 * check which operations get cancelled. Text substitutions on it show that a lock on another
 * operation key or entity does not block.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Database;
import host.Runner;
import kd.bos.dataentity.entity.DynamicObject;

class OnBusAbroadPluginTest {

    @Test
    void newBillCountsVisitorsAndDaysAddsPickedEmployeesAndDeletesConfirmedRows() {
        String t = Examples.run("onbusabroad");
        // The second material row gets template 2, and template M03 (id 3) never appears in the
        // transcript.
        assertTrue(t.contains("value famaterialentity[1].famaterialtpl = {id=2"), t);
        assertFalse(t.contains("id=3, number=\"M03\""), t);
        assertTrue(t.contains("value visitdays = 5"), t);
        // Picking an applicant who already has an open application gives an error naming them with
        // that bill's number and asking for confirmation.
        assertTrue(t.contains("error: 李娜（CG2024001）已有进行中的因公出国（境）申请，请确认。"), t);
        assertTrue(t.contains("value vispersonentity[1].visemployee = {id=12"), t);
        assertTrue(t.contains("tip: 请选择要执行的数据。"), t);
        assertTrue(t.contains("deleted row vispersonentity[1]"), t);
        assertTrue(t.contains("downloads /attachment/rwpj-sample.docx"), t);
        // the denied termination opens nothing; the allowed one opens the popup, whose close refreshes
        assertTrue(t.split("shows form soefam_terprocess").length == 2 && t.contains("callback terProcess\n"
                + "== {\"closed\":\"terProcess\"}\n  [soefam_terprocess] closed\n  applicantinfo: collapsed") && t.endsWith("operation refresh done"), t);
        // After the confirmed row deletion only one visitor row is stored while visitcounum stays
        // 2, and the bill is stored with applyformtype C.
        DynamicObject saved = Database.loadOne("soefam_faapplication", 1000L);
        assertEquals(2, saved.getInt("visitcounum"));
        assertEquals(1, saved.getDynamicObjectCollection("vispersonentity").size());
        assertEquals("C", saved.getString("applyformtype"));
    }

    @Test
    void lockOnThePairedEntityRefusesUnsubmitAndTerminationAndCloseIgnoresFilledValues() {
        // The edit scenario opens bill 501 under a lock held on the paired self entity, so
        // unsubmit and termination are cancelled with the lock-holder error, while the caption,
        // the hidden submit button and the handling-instruction layout embedded in the insight tab
        // still come through.
        String t = Examples.run("onbusabroad-edit");
        assertTrue(t.contains("caption \"因公出国（境）申请-赴德技术交流团\""), t);
        assertTrue(t.contains("hidden: bar_submit"), t);
        assertTrue(t.contains("operation unsubmit cancelled") && t.contains("operation donothing_termination cancelled"), t);
        assertTrue(t.contains("error: 赵敏正在PC端编辑该记录，请稍后再试。"), t);
        assertTrue(t.contains("shows form soefam_onbushandinslayout (InContainer in insighttab, ADDNEW) params {id=501}"), t);
        assertTrue(t.contains("value visitcounum = 4"), t);
        // Closing after changing only the planned leave date asks about that one field, so values
        // filled by the form stay out of the close check.
        assertTrue(t.contains("asks whether to save the changes to [planleavedate]"), t);
    }

    @Test
    void aLockOfAnotherEntityOrOperationDoesNotBlock() {
        // A lock held for the view operation instead of modify does not block unsubmit.
        String t = Examples.run("onbusabroad-edit", "\"opkey\": \"modify\"", "\"opkey\": \"view\"");
        assertTrue(t.contains("operation unsubmit succeeded"), t);
        // Pointing the lock at the managed entity instead of the self entity also lets unsubmit
        // succeed, so this form checks the paired entity's lock.
        t = Examples.run("onbusabroad-edit", "soefam_onbusabroad_self", "soefam_onbusabroad");
        assertTrue(t.contains("operation unsubmit succeeded"), t);
    }

    @Test
    void returnBeforeLeavingGivesZeroDaysAndSeveralSelectedRowsAreCounted() {
        // Inline scenario: the return date is set three days before the leave date, then two of
        // three visitor rows are selected, delete is clicked and the confirmation is declined.
        String t = Runner.run("""
                {"user": 1, "data": {"soefam_faapplication": [{"id": 501, "applyformtype": "C",
                   "vispersonentity": [{"visemployee": 11}, {"visemployee": 12}, {"visemployee": 13}]}]},
                 "open": {"plugin": "kd.sihc.soefam.formplugin.web.onbusabroadapply.OnBusAbroadPlugin",
                          "form": "soefam_onbusabroad", "kind": "bill", "status": "EDIT", "pk": 501},
                 "events": [{"set": "planleavedate", "value": "2024-05-10"}, {"set": "planbackdate", "value": "2024-05-07"},
                            {"select": [0, 2], "entry": "vispersonentity"}, {"click": "sysindel"},
                            {"confirm": "sysindel", "result": "No"}]}
                """);
        // A back date before the leave date yields 0 days rather than a negative count.
        assertTrue(t.contains("value visitdays = 0"), t);
        // The confirmation counts the two selected rows (indexes 0 and 2), and answering No keeps
        // all three rows.
        assertTrue(t.contains("confirm (YesNo): 删除选中的2条记录后将无法恢复，确定删除？"), t);
        assertEquals(3, Runner.root().getModel().getEntryRowCount("vispersonentity"));
    }
}
