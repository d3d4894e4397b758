/*
 * Checks the attachment plugin of the business-abroad bill. The approval tab appears after a
 * successful submit, not after a failed save, and is not shown again after unsubmit. The flow
 * chart opens modally with the bill id as business key, while an unsaved bill gets a tip instead
 * of a chart.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class OnBusAbroadAttachmentPluginTest {

    @Test
    void showsApprovalTabAfterSubmitAndOpensTheFlowChartButNotAfterAFailedSave() {
        String t = Examples.run("onbusabroadattachment");
        // The save step is cut out of the transcript between the save and submit event markers, so
        // the absence check covers only that step.
        String save = t.substring(t.indexOf("== {\"op\":\"save\"}"), t.indexOf("== {\"op\":\"submit\"}"));
        assertFalse(save.contains("approvaltab"), save);
        assertTrue(t.contains("shown: approvaltab"), t);
        assertTrue(t.contains("shows form wf_flowchart (Modal, ADDNEW) params {businessKey=\"501\"}"), t);
        // Everything from the unsubmit marker to the end must not mention the approval tab.
        String unsubmit = t.substring(t.indexOf("== {\"op\":\"unsubmit\"}"));
        assertFalse(unsubmit.contains("approvaltab"), unsubmit);
    }

    @Test
    void anUnsavedBillHasNoFlowChart() {
        // Inline scenario: the plugin opens on a new bill and the only event is the flow-chart
        // operation.
        String t = Runner.run("""
                {"user": 1, "open": {"plugin": "kd.sihc.soefam.formplugin.web.onbusabroadapply.OnBusAbroadAttachmentPlugin",
                  "form": "soefam_onbusabroad", "kind": "bill"}, "events": [{"op": "donothing_viewflowchart"}]}
                """);
        // The not-yet-submitted tip replaces the chart, and no flow-chart form is ever shown.
        assertTrue(t.contains("tip: 单据尚未提交，没有审批流程。"), t);
        assertFalse(t.contains("wf_flowchart"), t);
    }
}
