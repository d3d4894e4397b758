/*
 * Runs PROutBApplyMobPlugin on the soefam_proutbself_m mobile bill and checks saving, duplicate
 * blocking, a missing employee or permission, and numbering. Each inline scenario starts from
 * OPEN, which is the shared open object left unclosed so callers can append keys such as pk.
 */
package kd.sihc.soefam.formplugin.mobile.proutbapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Database;
import host.Runner;
import kd.bos.dataentity.entity.DynamicObject;

class PROutBApplyMobPluginTest {

    /**
     * Stops inside the open object, so callers must add their extra keys and then the closing
     * brace.
     */
    private static final String OPEN = "\"open\": {\"form\": \"soefam_proutbself_m\", \"kind\": \"mobilebill\","
            + " \"plugin\": \"kd.sihc.soefam.formplugin.mobile.proutbapply.PROutBApplyMobPlugin\"";

    @Test
    void newApplicationIsFilledSavedAndShownInTheView() {
        String text = Runner.runFile("examples/mob-proutb.json");
        // The new bill is saved as id 1000 with form type B, admin org, native place and three
        // material rows. telephone stays unset.
        DynamicObject saved = Database.loadOne("soefam_faapplication", 1000L);
        assertEquals("YS0008", saved.getString("billno"));
        assertEquals("B", saved.getString("applyformtype"));
        assertEquals("外事处", saved.getString("adminorg.name"));
        assertEquals("江苏南京", saved.getString("nativeplace"));
        assertEquals(3, saved.getDynamicObjectCollection("famaterialentity").size());
        assertNull(saved.get("telephone"));
        assertTrue(text.contains("shows form soefam_proutbselfview_m #1000 (Floating"));
        assertTrue(Runner.root().isClosed());
    }

    @Test
    void anInProgressApplicationBlocksASecondOneButFinishedAndOtherKindsDoNot() {
        String text = Runner.runFile("examples/mob-proutb-dup.json");
        assertTrue(text.contains("params {pageType=\"3\", prompt=\"您当前已有进行中的因私出国（境）申请单“YS0005”"));
        assertFalse(text.contains("shown: baseinfoflex"));
    }

    @Test
    void aUserWithoutEmployeeGetsTheFailurePageAndNoPermissionNoPage() {
        // User 9 is expected to get the failed-to-load-personnel prompt. In the second run view is
        // denied on soefam_proutbapply_self, so opening the page is cancelled with the permission
        // message.
        assertTrue(Runner.run("{\"user\": 9, " + OPEN + "}}").contains("prompt=\"获取人员信息异常，请联系管理员。\""));
        String refused = Runner.run("{\"user\": 9, \"perm\": {\"deny\": {\"soefam_proutbapply_self\": [\"view\"]}}, " + OPEN + "}}");
        assertTrue(refused.contains("open cancelled: 您没有“因私出国（境）申请”的查看权限"));
    }

    @Test
    void savingRenumbersATakenNumberAndIsRefusedWhileAnotherApplicationIsInProgress() {
        // The code rule gives prefix YS with a 2-digit serial starting from serial 4. Bill 501
        // already holds YS03 in status C, and %s lets a second bill be appended inside the array.
        String data = "\"data\": {\"hrpi_employee\": [{\"id\": 11, \"user\": 1}],"
                + " \"bos_coderule\": [{\"id\": 1, \"entity\": \"soefam_proutbapply\", \"prefix\": \"YS\", \"length\": 2, \"serial\": 4}],"
                + " \"soefam_faapplication\": [{\"id\": 501, \"billno\": \"YS03\", \"applyformtype\": \"B\", \"billstatus\": \"C\", \"employee\": 11}%s]}, ";
        // The user types YS03, which bill 501 already holds, so saving must renumber the bill, and
        // YS06 is expected.
        Runner.run("{\"user\": 1, " + String.format(data, "") + OPEN + "}, \"events\": [{\"set\": \"billno\", \"value\": \"YS03\"}, {\"op\": \"save\"}]}");
        assertEquals("YS06", Database.loadOne("soefam_faapplication", 1000L).getString("billno"));

        // Adds bill 502 in status G for employee 11, created by user 2. Reopening 501 and saving
        // is then refused with YS04 named, and the save is cancelled.
        String other = ", {\"id\": 502, \"billno\": \"YS04\", \"applyformtype\": \"B\", \"billstatus\": \"G\", \"employee\": 11, \"creator\": 2}";
        String text = Runner.run("{\"user\": 1, " + String.format(data, other) + OPEN + ", \"pk\": 501}, \"events\": [{\"op\": \"save\"}]}");
        assertTrue(text.contains("error: 您当前已有进行中的因私出国（境）申请单“YS04”"));
        assertTrue(text.contains("operation save cancelled"));
    }
}
