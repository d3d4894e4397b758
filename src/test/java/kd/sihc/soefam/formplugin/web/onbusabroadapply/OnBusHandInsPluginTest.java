/*
 * Tests the per-person certificate panel: it counts the bill's lend registrations, embeds one card
 * per registration in a container named card plus the registration id, and toggles the content
 * with the up and down buttons. showType decides whether it starts expanded or collapsed.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class OnBusHandInsPluginTest {

    @Test
    void showsThePersonsLentCertificatesAndCollapsesAndExpandsThem() {
        String t = Examples.run("onbushandins");
        assertTrue(t.contains("[soefam_onbushandins] value certcount = 2"), t);
        assertTrue(t.contains("[soefam_onbushandins] shown: flex_certinfo, certup"), t);
        assertTrue(t.contains("shows form soefam_onbushandinscar (InContainer in card801, ADDNEW) params {regid=801}"), t);
        // The up click's part of the transcript lies between the up and down markers: up hides the
        // content and itself and shows down, and the later down click reverses that.
        String up = t.substring(t.indexOf("== {\"click\":\"certup\""), t.indexOf("== {\"click\":\"certdown\""));
        assertTrue(up.contains("shown: certdown") && up.contains("hidden: flex_certinfo, certup"), up);
        assertTrue(t.substring(t.indexOf("== {\"click\":\"certdown\"")).contains("shown: certup, flex_certinfo"), t);
    }

    @Test
    void withoutABillTheContentStaysHiddenAndAnotherShowTypeStartsCollapsed() {
        String form = """
                {"user": 1, "data": %s, "open": {"plugin": "kd.sihc.soefam.formplugin.web.onbusabroadapply.OnBusHandInsPlugin",
                  "form": "soefam_onbushandins", "params": %s}}
                """;
        // With no data and show type 0 the content panel is never shown.
        String t = Runner.run(form.formatted("{}", "{\"showType\": \"0\"}"));
        assertFalse(t.contains("shown: panel_content"), t);
        // Only registration 801 belongs to bill 501, so the count is 1; show type 1 starts
        // collapsed, and the card for state 0 shows the awaiting-lend state.
        t = Runner.run(form.formatted("""
                {"soefam_certlentoutreg": [{"id": 801, "faid": 501, "registerstate": "0"}, {"id": 802, "faid": 502, "registerstate": "1"}]}
                """, "{\"showType\": \"1\", \"faid\": \"501\"}"));
        assertTrue(t.contains("value certcount = 1") && t.contains("hidden: flex_certinfo, certup") && t.contains("shown: certdown"), t);
        assertTrue(t.contains("[soefam_onbushandinscar] value handlestate = \"待借出\""), t);
    }
}
