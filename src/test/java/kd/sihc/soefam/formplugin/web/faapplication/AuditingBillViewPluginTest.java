/*
 * Opens the bill-view plugin on stored bill 301 in EDIT status, then reads the root form's show
 * parameter to check that both the operation status and the bill status end in VIEW.
 */
package kd.sihc.soefam.formplugin.web.faapplication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.Runner;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;

class AuditingBillViewPluginTest {

    @Test
    void opensAnEditedBillInViewStatus() {
        Runner.run("""
                {"user": 1, "data": {"soefam_proutbapply": [{"id": 301, "billno": "PR-0001"}]},
                 "open": {"plugin": "kd.sihc.soefam.formplugin.web.faapplication.AuditingBillViewPlugin",
                          "form": "soefam_proutbapply", "kind": "bill", "status": "EDIT", "pk": 301}}
                """);
        // The cast relies on the scenario opening the form with kind bill; Runner.root() is the
        // top form left by the last run.
        BillShowParameter shown = (BillShowParameter) Runner.root().getFormShowParameter();
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(BillOperationStatus.VIEW, shown.getBillStatus());
    }
}
