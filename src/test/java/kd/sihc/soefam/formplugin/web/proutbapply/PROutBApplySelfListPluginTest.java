/*
 * Checks the private-abroad self-service list: it filters to the user's employee, shows only that
 * user's bill, and cancels new when an application is in progress or the user lacks an employee or
 * primary assignment.
 */
package kd.sihc.soefam.formplugin.web.proutbapply;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Runner;

class PROutBApplySelfListPluginTest {

    /**
     * Reuses the self scenario with another user and a single new operation, parsing and
     * re-serialising it with fastjson.
     */
    private static String asUser(int user) throws Exception {
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of("examples/proutbapply-self.json")));
        scenario.put("user", user);
        scenario.put("events", JSON.parseArray("[{op: 'new'}]"));
        return Runner.run(scenario.toJSONString());
    }

    @Test
    void listsOnlyTheUsersApplicationsAndRefusesANewOneWhileOneIsInProgress() {
        String t = Runner.runFile("examples/proutbapply-self.json");
        assertTrue(t.contains("list filter [employee.id = 11]\n"), t);
        assertTrue(t.contains("page of soefam_proutbapply_self: 1 rows\n    #1003"), t);
        assertTrue(t.contains("error: 您当前已有进行中的因私出国（境）申请单“YS-0002”，不能再次发起申请。\n  operation new cancelled"), t);
    }

    @Test
    void refusesNewForAUserWithoutEmployeeOrPrimaryAssignment() throws Exception {
        // User 9 has no employee and user 3 no primary assignment; each gets its own error before
        // new is cancelled.
        assertTrue(asUser(9).contains("error: 获取人员信息异常，请联系管理员。\n  operation new cancelled"));
        assertTrue(asUser(3).contains("error: 未查询到您的主任职信息，请联系管理员。\n  operation new cancelled"));
    }
}
