/*
 * Runs private-abroad bill scenarios. A picked applicant with an open application is refused and
 * cleared, defaults and material rows are filled, a sample downloads and the fill instruction
 * opens for form type B. A refresh after termination rebinds the stored bill so closing asks
 * nothing.
 */
package kd.sihc.soefam.formplugin.web.proutbapply;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class PROutBApplyPluginTest {

    @Test
    void refusesAnApplicantWithAnApplicationInProgressFillsTheNextAndKeepsSystemFieldsOutOfTheCloseCheck() {
        String t = Runner.runFile("examples/proutbapply.json");
        // The refusal is immediately followed by clearing the employee field.
        assertTrue(t.contains("error: 李娜当前已有进行中的因私出国（境）申请单“YS-0001”，不能再次发起申请。\n  value employee = null"), t);
        assertTrue(t.contains("value adminorg = {id=300, name=\"外事处\"}"), t);
        assertTrue(t.contains("value famaterialentity[1].famaterialtpl = {id=802"), t);
        assertTrue(t.contains("value telephone = \"13800000011\""), t);
        assertTrue(t.contains("downloads /samples/apply.docx"), t);
        assertTrue(t.contains("shows form soefam_fillinstruction (Modal, ADDNEW) params {applyformtype=\"B\"}"), t);
        // adminorg, which the form filled, is not among the fields the close check asks about.
        assertTrue(t.contains("asks whether to save the changes to [famaterialentity.famaterialtpl, employee, certrecmethod, country, mailaddress, telephone]"), t);
    }

    @Test
    void refreshAfterTerminationBindsTheStoredBillAgainAndClosesWithoutAsking() {
        // The popup's close collapses the base info, the refresh shows submit again and pins the
        // template column, and the final close happens without a save prompt.
        String t = Runner.runFile("examples/proutbapply-term.json");
        assertTrue(t.contains("[soefam_terprocess] closed\n  fs_baseinfo: collapsed"), t);
        assertTrue(t.endsWith("shown: bar_submit\n  famaterialentity: column famaterialtpl isFixed = true\n  operation refresh done\n== {\"close\":true}\n  closed"), t);
    }
}
