/*
 * Runs the list example and checks the planned lend-or-leave and return-or-back dates that the
 * list shows for each bill.
 */
package kd.sihc.soefam.formplugin.web.faapplication;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class FaApplicationMgListPluginTest {

    @Test
    void showsThePlannedLendOrLeaveDatesOfTheNamedBillsOnly() {
        String t = Runner.runFile("examples/falist.json");
        assertTrue(t.contains("billno=\"YS-0001\" planlendorleavedate=\"2025/07/01\" planreturnorbackdate=\"2025/07/15\""), t);
        assertTrue(t.contains("billno=\"BCG-0001\" planlendorleavedate=\"2025/08/03\" planreturnorbackdate=\"2025/08/20\""), t);
        // Bill YS-0000 must show null for both dates, so the dates are filled only for some of the
        // listed bills.
        assertTrue(t.contains("billno=\"YS-0000\" planlendorleavedate=null planreturnorbackdate=null"), t);
    }
}
