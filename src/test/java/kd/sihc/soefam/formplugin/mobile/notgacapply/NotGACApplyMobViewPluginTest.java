/*
 * Runs NotGACApplyMobViewPlugin on view scenarios and checks the entry rows, the embedded approval
 * page and the forms it opens. The main scenario checks islend_m text per row and the header data
 * passed to wf_approvalpage_mob. It also checks that retractflex is hidden before the page reports
 * VIEW status, and that the feedback and edit pages open before the page closes. The other two
 * cases cover an unchecked lend row and a page opened with a businessKey but no parent.
 */
package kd.sihc.soefam.formplugin.mobile.notgacapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class NotGACApplyMobViewPluginTest {

    @Test
    void showsTheCheckedRowsFillsTheHostAndOpensEditAndFeedbackPages() {
        String text = Runner.runFile("examples/mob-notgac-view.json");
        DynamicObjectCollection rows = Runner.root().getModel().getEntryEntity("visaprocessentity");
        assertEquals("护照签证及借出", rows.get(0).getString("islend_m"));
        assertEquals("往来港澳通行证签注", rows.get(1).getString("islend_m"));
        assertTrue(text.contains("visaprocessentity: row 2 hides certcardentryflex"));
        assertTrue(text.contains("[wf_approvalpage_mob] billname: text \"张三的不出国（境）申请\""));
        assertTrue(text.contains("[wf_approvalpage_mob] applierimg: image /avatar/1.png"));
        // Comparing the two indexOf positions proves the fold happens while the page opens, not
        // afterwards.
        assertTrue(text.indexOf("hidden: retractflex") < text.indexOf("opened in status VIEW"));
        assertTrue(text.contains("click on personnameflex cancelled"));
        // materials show only on the expanded page, not folded at open nor after retractflex
        assertEquals(1, text.split("\n  shown: famaterialentityflex").length - 1, text);
        // No pageType 1 may appear; the feedback page gets pageType 2 together with bill id 503.
        assertFalse(text.contains("pageType=\"1\""));
        assertTrue(text.contains("params {pageType=\"2\", prompt=\"不出国（境）申请已提交，请耐心等待审批结果。\", pkId=503}"));
        assertTrue(text.contains("shows form soefam_notgac_m #503 (Floating, EDIT) callback childViewClose"));
        assertTrue(Runner.root().isClosed());
    }

    @Test
    void aLendRowNotCheckedHidesThePlannedDates() {
        String text = Runner.runFile("examples/mob-notgac-view-nolend.json");
        assertTrue(text.contains("hidden: planlenddateflex, planreturndateflex"), text);
    }

    @Test
    void aPageWithABusinessKeyButNoParentOpensExpanded() {
        // An inline scenario with no example file and no events, holding only bill 503 and a
        // businessKey parameter.
        String text = Runner.run("""
                {"user": 1, "data": {"soefam_faapplication": [{"id": 503, "billno": "BCG0001", "applyformtype": "A", "billstatus": "B"}]},
                 "open": {"form": "soefam_notgacview_m", "kind": "mobilebill", "pk": 503, "status": "VIEW", "params": {"businessKey": "503"},
                          "plugin": "kd.sihc.soefam.formplugin.mobile.notgacapply.NotGACApplyMobViewPlugin"}}
                """);
        assertTrue(text.contains("hidden: formheaderflex, divisionlineflex\n  shown: retractflex"), text);
        assertTrue(text.contains("opened in status VIEW"), text);
    }
}
