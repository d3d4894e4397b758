/*
 * Runs the self-service not-going-abroad list scenario and checks that the list is filtered to the
 * user's employee and that a new application is refused for a user without a primary assignment.
 */
package kd.sihc.soefam.formplugin.web.notgacapply;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class NotGACApplySelfListPluginTest {

    @Test
    void refusesNewWithoutPrimaryAssignment() {
        String t = Runner.runFile("examples/notgacapply-selflist.json");
        assertTrue(t.contains("list filter [employee.id = 13]"), t);
        assertTrue(t.contains("error: 未查询到您的主任职信息，请联系管理员。\n  operation new cancelled"), t);
    }
}
