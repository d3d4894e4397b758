/*
 * Opens the application list from falist.json and checks that the org filter columns start with no
 * default value while other filter columns keep theirs.
 */
package kd.sihc.soefam.formplugin.web.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class OrgDefaultValueListPluginTest {

    @Test
    void theOrgFilterColumnsStartEmptyAndOthersKeepTheirDefaults() {
        String t = Runner.runFile("examples/falist.json");
        // billstatus keeps its three defaults.
        assertTrue(t.contains("filter org.id = []\n  filter org.name = []\n  filter billstatus = [A, B, C]"), t);
    }
}
