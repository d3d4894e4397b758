/*
 * Runs the list example and checks that the avatar and name columns are visible and fixed while
 * billno stays visible but unfixed.
 */
package kd.sihc.soefam.formplugin.web.faapplication;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class FACommonListPluginTest {

    @Test
    void pinsTheAvatarAndNameColumnsOnly() {
        String t = Runner.runFile("examples/falist.json");
        // The three column lines must appear back to back, so their order is checked too.
        assertTrue(t.contains("column employee.headsculpture visible at init and in lookup, fixed\n"
                + "  column employee.name visible at init and in lookup, fixed\n  column billno visible at init and in lookup\n"), t);
    }
}
