/*
 * Opens the application list from falist.json and checks which values each filter lookup offers.
 */
package kd.sihc.soefam.formplugin.web.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class SchemeFilterPersonListPluginTest {

    @Test
    void aPersonLookupListsPersonsAndOtherLookupsKeepTheirEntity() {
        String t = Runner.runFile("examples/falist.json");
        // The employee lookup lists person names.
        assertTrue(t.contains("filter employee.name offers [\"张伟\", \"李娜\"]"), t);
        // The org lookup still lists organisations.
        assertTrue(t.contains("filter org.name offers [\"集团人力\"]"), t);
    }
}
