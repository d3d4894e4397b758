/*
 * Runs NotGACApplyMobEditPlugin on the mob-notgac example scenarios and checks the saved bill, the
 * model and the transcript. The helper run reuses the new-bill scenario with replaced events and,
 * optionally, preset soefam_faapplication rows, so tests differ only in what the user does and
 * which bills already exist. The cases cover filling and validating a new bill, and lend rows
 * driving lendcard, concerttype and the receipt fields. They also cover recycling the number on
 * close, and refusing a second in-progress bill or someone else's draft.
 */
package kd.sihc.soefam.formplugin.mobile.notgacapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Database;
import host.Runner;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

class NotGACApplyMobEditPluginTest {

    /** The new-bill scenario with other events, and with extra bills when given. */
    private static String run(String events, String bills) throws Exception {
        // Reads and parses the file again on each call, so changes made to one parsed object never
        // carry over to another test.
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of("examples/mob-notgac.json")));
        scenario.put("events", JSON.parseArray(events));
        if (bills != null) {
            // JSONObject.put replaces the whole soefam_faapplication list in the data section; it
            // does not append to it.
            scenario.getJSONObject("data").put("soefam_faapplication", JSON.parseArray(bills));
        }
        return Runner.run(scenario.toJSONString());
    }

    @Test
    void newApplicationIsFilledCheckedSavedAndShownInTheView() {
        String text = Runner.runFile("examples/mob-notgac.json");
        // The new bill is expected under id 1000. idno is stored with its trailing X, while the
        // transcript also reports a different ID number rejected as malformed.
        DynamicObject saved = Database.loadOne("soefam_faapplication", 1000L);
        assertEquals("BCG0002", saved.getString("billno"));
        assertEquals("0", saved.getString("businesstype"));
        assertEquals("11010519491231002X", saved.getString("idno"));
        assertTrue(text.contains("error: 证件号码“110105194912310021”格式不正确"));
        assertTrue(text.contains("shows form soefam_notgacselfview_m #1000 (Floating"));
        assertTrue(Runner.root().isClosed());
    }

    @Test
    void lentRowsSetLendCardConcertTypeAndReceiptMethod() throws Exception {
        // Rows 0 and 1 are both checked and lent, then row 0 is unchecked. That leaves row 1 as
        // the only checked lend row, so concerttype holds a single name, and receipt method "1"
        // fills mailaddress.
        run("[{set: 'ischecked', value: true, entry: 'visaprocessentity', row: 0}, {set: 'applylend', value: '1', entry: 'visaprocessentity', row: 0},"
                + " {set: 'ischecked', value: true, entry: 'visaprocessentity', row: 1}, {set: 'applylend', value: '1', entry: 'visaprocessentity', row: 1},"
                + " {set: 'ischecked', value: false, entry: 'visaprocessentity', row: 0}, {set: 'certrecmethod', value: '1'}]", null);
        IDataModel model = Runner.root().getModel();
        assertEquals("1", model.getValue("lendcard"));
        assertEquals("往来港澳通行证", ((DynamicObjectCollection) model.getValue("concerttype")).stream()
                .map(row -> row.getString("fbasedataid.name")).collect(Collectors.joining(",")));
        assertEquals("南京市玄武区1号", model.getValue("mailaddress"));

        // Setting row 1's applylend back to "0" leaves no lent row, so lendcard returns to "0" and
        // the receipt method and mail address are cleared to null.
        Runner.root().getModel().setValue("applylend", "0", 1);
        assertEquals("0", model.getValue("lendcard"));
        assertNull(model.getValue("certrecmethod"));
        assertNull(model.getValue("mailaddress"));
    }

    @Test
    void aFiledApplicantsLendRowStaysOpenAndShowsItsDates() {
        // The transcript must start with the open line of this plugin. applylend is never locked
        // and the planned dates are not hidden. Rows 0 and 1 show the lend fields while row 2
        // hides them, and the run ends with lendcard "1".
        String t = Runner.runFile("examples/mob-notgac-lend.json");
        assertTrue(t.startsWith("== open soefam_notgacself_m (mobilebill) with kd.sihc.soefam.formplugin.mobile.notgacapply.NotGACApplyMobEditPlugin\n"), t);
        assertFalse(t.contains("locked: applylend") || t.contains("hidden: planlenddate, planreturndate"), t);
        assertTrue(t.contains("row 0 shows applylend, islend_m\n  visaprocessentity: row 1 shows applylend, islend_m\n  visaprocessentity: row 2 hides applylend, islend_m\n"
                + "  shown: planlenddateflex, planreturndateflex\n  value lendcard = \"1\"") && t.endsWith("lendcard is \"1\""), t);
    }

    @Test
    void closingAnUnsavedBillRecyclesItsNumber() throws Exception {
        // Closing a new bill right after opening it must not ask to save, and the transcript must
        // record a save to bos_coderule_recycle.
        String text = run("[{close: true}]", null);
        assertFalse(text.contains("asks whether to save"));
        assertTrue(text.contains("saved bos_coderule_recycle"), text);
    }

    @Test
    void theEditPageOfAStoredBillWithoutOrgClosesCleanly() throws Exception {
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of("examples/mob-notgac.json")));
        // fluentPut returns the same JSONObject, so the status put chains onto it. Stored bill 509
        // has no org, while bill 510 of form type B carries org 100.
        scenario.getJSONObject("open").fluentPut("pk", 509).put("status", "EDIT");
        scenario.getJSONObject("data").put("soefam_faapplication", JSON.parseArray(
                "[{id: 509, billno: 'BCG0009', applyformtype: 'A', billstatus: 'A', employee: 11, creator: 1}, {id: 510, applyformtype: 'B', org: 100}]"));
        scenario.put("events", JSON.parseArray("[{close: true}]"));
        // Passes only if the close event is followed directly by "closed" and nothing comes after
        // it.
        assertTrue(Runner.run(scenario.toJSONString()).endsWith("{\"close\":true}\n  closed"));
    }

    @Test
    void anInProgressApplicationOfTheUserBlocksANewOne() {
        // The dup scenario holds this user's in-progress bill BCG0006. The prompt names it, and
        // the base info block never shows.
        String text = Runner.runFile("examples/mob-notgac-dup.json");
        assertTrue(text.contains("prompt=\"您当前已有进行中的不出国（境）申请单“BCG0006”"));
        assertFalse(text.contains("shown: baseinfoflex"));
    }

    @Test
    void theUsersOwnDraftOpensInTheViewButADraftOthersCreatedIsRefused() throws Exception {
        // %d fills creator. With 1 the draft belongs to running user 1 and opens in the view page;
        // with 2 the same draft blocks the new bill with the in-progress prompt.
        String draft = "[{id: 508, billno: 'BCG0008', applyformtype: 'A', billstatus: 'A', businesstype: '0', employee: 11, creator: %d, org: 100}]";
        assertTrue(run("[]", String.format(draft, 1)).contains("shows form soefam_notgacselfview_m #508 (Floating"));
        String text = run("[]", String.format(draft, 2));
        assertTrue(text.contains("prompt=\"您当前已有进行中的不出国（境）申请单“BCG0008”"));
    }
}
