/*
 * Drives the person-selection form and the view-all-person form through two scenarios built on the
 * reminder-persons example. Each test checks the transcript and the selected ids that the
 * selection view keeps in its page cache. The first test runs the example's own events. The second
 * test swaps in its own event list.
 */
package kd.sihc.soefam.formplugin.web.remind;

import static kd.sihc.soefam.formplugin.web.remind.MesReminderPluginTest.example;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Runner;

class PickedPersonPluginsTest {

    /**
     * Reads the filperid entry from the page cache of the view whose page id is the root page id
     * followed by "1". The entry holds the selected ids as JSON array text, such as "[703]".
     */
    private static String selection() {
        return Runner.root().getView(Runner.root().getPageId() + "1").getPageCache().get("filperid");
    }

    @Test
    void selectPersonDeletesPersonsAndTakesBackTheViewAllSelection() throws IOException {
        String t = Runner.run(example("reminder-persons.json").toJSONString());
        // Pressing delete with no row chosen only gives the prompt to select the persons to
        // delete.
        assertTrue(t.contains("[soefam_selectperson] tip: 请选择要删除的人员。"), t);
        // A real deletion removes row 0, and the count label is rewritten from the remaining rows,
        // here 2.
        assertTrue(t.contains("[soefam_selectperson] deleted row entryentity[0]\n  [soefam_selectperson] labelap: text \"已选2人\""), t);
        // The view-all form opens as a modal with the two remaining ids, 702 and 703, and closing
        // it goes back through the viewallpersonpage callback.
        assertTrue(t.contains("shows form soefam_viewallperson (Modal, ADDNEW) params {id=\"[702,703]\", parameteroptype=\"instoreremin\"} callback viewallpersonpage"), t);
        // On close, the selection grid is rebuilt from the returned ids: one row remains, and the
        // label shows 1.
        assertTrue(t.contains("[soefam_viewallperson] closed\n  [soefam_selectperson] new row entryentity[0]\n"
                + "  [soefam_selectperson] value entryentity[0].pername = \"王五\"\n  [soefam_selectperson] value entryentity[0].certname = \"护照\"\n"
                + "  [soefam_selectperson] labelap: text \"已选1人\""), t);
        // Only 703 is left in the cache, so the deletion made in the view-all form reached the
        // selection.
        assertEquals("[703]", selection());
        // 王五's certificate is stored already, so nothing is left to remind
        assertTrue(t.endsWith("operation send succeeded\n  [soefam_certificate] error: 操作失败，数据可能已被其他人处理。"), t);
    }

    @Test
    void viewAllPersonReturnsTheRemainingIdsOnEveryClose() throws IOException {
        JSONObject scenario = example("reminder-persons.json");
        // Replaces the example's events: open view-all from the label, press delete there with
        // nothing selected, then close it.
        scenario.put("events", JSON.parseArray("[{\"click\": \"labelap\", \"in\": \"soefam_selectperson\"},"
                + "{\"click\": \"deleteap\", \"in\": \"soefam_viewallperson\"}, {\"close\": true, \"in\": \"soefam_viewallperson\"}]"));
        String t = Runner.run(scenario.toJSONString());
        // The delete with no selection only shows the prompt, and nothing else is recorded before
        // the next event.
        assertTrue(t.contains("[soefam_viewallperson] tip: 请选择要删除的人员。\n== "), t);
        // Closing returns all three ids even though nothing was deleted, so the selection ends up
        // with the same three ids, 701, 702 and 703.
        assertTrue(t.contains("[soefam_viewallperson] returns to parent: \"[701,702,703]\""), t);
        assertEquals("[701,702,703]", selection());
        // The label is recounted to 3, and a refresh of the selection form is the last recorded
        // step.
        assertTrue(t.endsWith("[soefam_selectperson] labelap: text \"已选3人\"\n  [soefam_selectperson] operation refresh done"), t);
    }
}
