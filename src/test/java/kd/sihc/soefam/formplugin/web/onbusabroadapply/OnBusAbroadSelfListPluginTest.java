/*
 * Checks the self-service business-abroad list: organisation filters are dropped and the status
 * filter is left empty. Starting a new application is allowed for a user whose applications are
 * all finished, and refused for one with an application in progress, no primary relation or no
 * employee record.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OnBusAbroadSelfListPluginTest {

    @Test
    void dropsOrgFiltersAndLetsAUserWithOnlyFinishedApplicationsStartOne() {
        String t = Examples.run("onbusabroadselflist");
        assertFalse(t.contains("filter org.id") || t.contains("filter org.name"), t);
        assertTrue(t.contains("filter billstatus = []"), t);
        assertTrue(t.contains("operation new succeeded"), t);
    }

    @Test
    void refusesNewForAnApplicationInProgressNoPrimaryRelationOrNoEmployee() {
        assertTrue(Examples.run("onbusabroadselflist-refused").contains(
                "error: 您当前已有进行中的因公出国（境）申请单“CG2024001”，不能再次发起申请。"));
        // Per the expected errors, user 3 has no primary relation and user 9 has no employee; each
        // gets its own error and new is cancelled.
        String t = Examples.run("onbusabroadselflist", "\"user\": 1,", "\"user\": 3,");
        assertTrue(t.contains("error: 未查询到您的主任职信息，请联系管理员。") && t.contains("operation new cancelled"), t);
        t = Examples.run("onbusabroadselflist", "\"user\": 1,", "\"user\": 9,");
        assertTrue(t.contains("error: 获取人员信息异常，请联系管理员。") && t.contains("operation new cancelled"), t);
    }
}
