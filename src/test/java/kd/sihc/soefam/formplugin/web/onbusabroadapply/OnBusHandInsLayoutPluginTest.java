/*
 * Checks the handling-instruction layout. For the bill given by the id parameter it hides the
 * no-data panel and embeds one per-visitor form in a container named ins plus the employee id. A
 * bill without visitors shows the no-data panel instead.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OnBusHandInsLayoutPluginTest {

    @Test
    void buildsOneCardPerVisitorOfTheBill() {
        String t = Examples.run("onbushandins");
        assertTrue(t.contains("hidden: nodataflex"), t);
        assertTrue(t.contains("shows form soefam_onbushandins (InContainer in ins12, ADDNEW) params {showType=\"0\", faid=501, employeeid=12}"), t);
        assertTrue(t.contains("shows form soefam_onbushandins (InContainer in ins11, ADDNEW) params {showType=\"0\", faid=501, employeeid=11}"), t);
    }

    @Test
    void aBillWithoutVisitorsShowsNoDataAndAMissingIdFails() {
        assertTrue(Examples.run("onbushandins-nodata").contains("shown: nodataflex"));
        // Removing the id parameter makes the run throw IllegalArgumentException rather than show
        // the empty state.
        assertThrows(IllegalArgumentException.class, () -> Examples.run("onbushandins-nodata", "\"params\": {\"id\": 502}", "\"params\": {}"));
    }
}
