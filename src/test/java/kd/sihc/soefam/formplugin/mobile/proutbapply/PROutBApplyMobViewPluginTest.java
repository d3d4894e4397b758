/*
 * Runs PROutBApplyMobViewPlugin on view scenarios and checks the folded approval page, the person
 * page, the feedback pages and delete handling. After a back-office delete the feedback page opens
 * soefam_proutb_m. After a self-service delete it gets pageType 1 with soefam_proutbself_m as
 * pageNumber. A page opened with a businessKey and no parent hides the header and shows
 * retractflex.
 */
package kd.sihc.soefam.formplugin.mobile.proutbapply;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class PROutBApplyMobViewPluginTest {

    @Test
    void foldsInTheApprovalPageOpensThePersonPageOnceAndTheEditAndFeedbackPages() {
        String text = Runner.runFile("examples/mob-proutb-view.json");
        assertTrue(text.contains("[wf_approvalpage_mob] billname: text \"张三的因私出国（境）申请\""));
        // retractflex is hidden before VIEW status is reported, so the page starts folded.
        assertTrue(text.indexOf("hidden: retractflex") < text.indexOf("opened in status VIEW"));
        // The embedded person page renders its political status label, and the later click on
        // personnameflex is cancelled.
        assertTrue(text.contains("[soefam_personinfo_m] politicalstatus: text \"群众\""));
        assertTrue(text.contains("click on personnameflex cancelled"));
        // Only pageType 2 reaches the feedback page in this scenario; pageType 1 belongs to the
        // delete case.
        assertFalse(text.contains("pageType=\"1\""));
        assertTrue(text.contains("params {pageType=\"2\""));
        assertTrue(text.contains("shows form soefam_proutb_m #501 (Floating, EDIT) callback childViewClose"));
        assertTrue(Runner.root().isClosed());
    }

    @Test
    void aBackOfficeDeleteOffersTheBackOfficeForm() {
        String text = Runner.runFile("examples/mob-proutb-delete.json");
        assertTrue(text.contains("[soefam_feedback_m] shows form soefam_proutb_m (Floating, ADDNEW)"), text);
    }

    @Test
    void aSelfServiceDeleteOffersANewApplication() {
        // Opens the self-service view with no status and bill 501 in status A. The only event
        // deletes it from soefam_proutbapply_self.
        String text = Runner.run("""
                {"user": 1, "data": {"soefam_faapplication": [{"id": 501, "billno": "YS0003", "applyformtype": "B", "billstatus": "A"}]},
                 "open": {"form": "soefam_proutbselfview_m", "kind": "mobilebill", "pk": 501,
                          "plugin": "kd.sihc.soefam.formplugin.mobile.proutbapply.PROutBApplyMobViewPlugin"},
                 "events": [{"op": "delete"}]}
                """);
        assertTrue(text.contains("shown: retractflex"));
        assertTrue(text.contains("deleted soefam_proutbapply_self #501"));
        // The feedback parameters carry pageType 1, the deletion prompt and pageNumber
        // soefam_proutbself_m.
        assertTrue(text.contains("params {pageType=\"1\", prompt=\"您的因私出国（境）申请已成功删除。\", pageNumber=\"soefam_proutbself_m\"}"));
    }

    @Test
    void aPageWithABusinessKeyButNoParentOpensExpanded() {
        String text = Runner.run("""
                {"user": 1, "data": {"soefam_faapplication": [{"id": 501, "billno": "YS0003", "applyformtype": "B", "billstatus": "B"}]},
                 "open": {"form": "soefam_proutbview_m", "kind": "mobilebill", "pk": 501, "status": "VIEW", "params": {"businessKey": "501"},
                          "plugin": "kd.sihc.soefam.formplugin.mobile.proutbapply.PROutBApplyMobViewPlugin"}}
                """);
        assertTrue(text.contains("hidden: formheaderflex, divisionlineflex\n  shown: retractflex"), text);
        assertTrue(text.contains("opened in status VIEW"), text);
    }
}
