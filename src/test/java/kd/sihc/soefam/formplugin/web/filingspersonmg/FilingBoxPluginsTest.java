/*
 * Covers the filing boxes opened on filing persons: the batch and second-batch boxes, the single
 * filing and term-filing boxes, and the filing list with its menu. Each test runs an example,
 * searches the transcript, and then reads stored soefam_filpermanage rows through Database.loadOne
 * or the entry rows left in the root form's model. In these examples filing moves a person's
 * status from A to B and second filing moves it to D. A person refused for lack of operation
 * permission keeps its old status and is dropped from the entry.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

import host.Database;
import host.Runner;

class FilingBoxPluginsTest {

    /**
     * Joins the filingper id of each entry row with commas, in row order; an empty entry gives an
     * empty string.
     */
    private static String personIds() {
        return Runner.root().getModel().getEntryEntity("entryentity").stream()
                .map(row -> String.valueOf(row.getLong("filingper.id"))).collect(Collectors.joining(","));
    }

    @Test
    void batchFilingFillsSelectedRowsAddsPersonsAndDropsRefusedOnes() {
        String t = Runner.runFile("examples/batfilingsbox.json");
        // The batch action with nothing selected only shows a tip, and the batch tips stay hidden.
        assertTrue(t.contains("tip: 请选择要执行的数据。\n  tips of batch not shown"), t);
        // only the selected rows take the typed date; the blank remark is not copied
        assertTrue(t.contains("refreshed: regdate[0] = 2024-05-06\n  refreshed: regdate[1] = 2024-05-06\n"
                + "  [soefam_batfilingsconfig] sends the actions of soefam_batfilingsbox to the client"), t);
        // The remark was left blank, so no regexp value is refreshed into any row.
        assertFalse(t.contains("refreshed: regexp"), t);
        // The picker excludes the ids already in the entry, 11 and 12, and filters on effstatus 1
        // and filing status A.
        assertTrue(t.contains("listing soefam_filpermanage where id not in [11, 12] and (effstatus = 1) and (filingstatus = A)"
                + " (Modal, ADDNEW) caption \"未备案人员\" callback close_addfiling"), t);
        assertTrue(t.contains("tip: 请选择要删除的分录行。\n  operation deleteentry cancelled"), t);
        // Person 12 lacks the filings permission, so only 11 and 13 are saved and the confirm
        // still succeeds.
        assertTrue(t.contains("tip: 12 无“filings”的操作权限。\n  saved soefam_filpermanage #11\n  saved soefam_filpermanage #13\n"
                + "  operation confirm succeeded"), t);
        // The refused person's row is removed, leaving 11 and 13 in the entry.
        assertEquals("11,13", personIds());
        // The saved person moves to B, while refused person 12 stays at A.
        assertEquals("B", Database.loadOne("soefam_filpermanage", 13).getString("filingstatus"));
        assertEquals("A", Database.loadOne("soefam_filpermanage", 12).getString("filingstatus"));
    }

    @Test
    void secondBatchFillsItsOwnFieldsAndStopsWhenNoPersonIsAllowed() {
        String t = Runner.runFile("examples/batsecfilingsbox.json");
        assertTrue(t.contains("value entryentity[0].secregexp = \"调离\""), t);
        assertTrue(t.contains("refreshed: secregdate[1] = 2024-06-01\n  refreshed: secregexp[1] = \"退休\""), t);
        // Row 0 was not selected, so it gets no second-filing date.
        assertFalse(t.contains("secregdate[0]"), t);
        assertTrue(t.contains("(effstatus = 0) and (filingstatus = C) (Modal, ADDNEW) caption \"待解除备案人员\""), t);
        // With no person permitted, the run ends on the permission error, nothing is saved, and
        // the entry is emptied.
        assertTrue(t.endsWith("error: 无“secfilings”的操作权限。") && !t.contains("saved"), t);
        assertEquals("", personIds());
    }

    @Test
    void singleFilingLoadsTheFirstPersonAndChecksFilings() {
        String t = Runner.runFile("examples/filingsbox.json");
        // The single box fills its header in this order: scope date, photo URL, name, company,
        // department and position.
        assertTrue(t.contains("value iregscopedate = 2024-01-01\n  userphoto: image http://localhost/ierp/attachment/download.do?path=/photo/1.png\n"
                + "  value name = \"张三\"\n  value company = \"总部\"\n  value department = \"财务部\"\n  value position = \"部长\""), t);
        assertTrue(t.contains("error: 无“filings”的操作权限。"), t);
        assertTrue(t.endsWith("operation sihc_precheck succeeded\n  saved soefam_filpermanage #11\n  operation confirm succeeded"), t);
        assertEquals("B", Database.loadOne("soefam_filpermanage", 11).getString("filingstatus"));
        // Person 11, the first one passed, stays as the form's filing person base.
        assertEquals(11L, Runner.root().getModel().getDataEntity().getLong("filingspersonbase.id"));
    }

    @Test
    void termFilingCopiesThreeDatesAndChecksSecondFiling() {
        String t = Runner.runFile("examples/secfilingsbox.json");
        // The term box copies the inner and outer scope dates and the registration date before the
        // reason is set.
        assertTrue(t.contains("value iregscopedate = 2024-01-01\n  value oregscopedate = 2026-12-31\n  value regdate = 2024-01-05"), t);
        assertTrue(t.contains("value secregexp = \"调离\""), t);
        assertTrue(t.contains("error: 无“secfilings”的操作权限。"), t);
        assertTrue(t.endsWith("saved soefam_filpermanage #11\n  operation confirm succeeded"), t);
        DynamicObject stored = Database.loadOne("soefam_filpermanage", 11);
        // Second filing stores status D together with the exit reason.
        assertEquals("D", stored.getString("filingstatus"));
        assertEquals("调离", stored.getString("secregexp"));
    }

    @Test
    void filingListAndMenuShowTheFiledPersonsRecordedThenCancelled() {
        String t = Runner.runFile("examples/filpersonfiling-store.json");
        String first = t.substring(t.indexOf("tip: 13 无“filings”的操作权限。"), t.indexOf("== {\"op\":\"secfilings\""));
        // the refused person stays unfiled; the recorded list shows the two filed with their date
        assertTrue(first.contains("[soefam_filpermannofil] page of soefam_filpermanage: 1 rows\n  [soefam_filpermannofil]   #13:"), t);
        assertTrue(first.contains("[soefam_filpermanlarfil]   #12: employee.headsculpture=null employee.name=\"李四\" filingstatus=\"B\" regdate=2025-04-01"), t);
        // The unfiled count of 3 is checked over the whole transcript, while the counts of 1
        // unfiled and 4 filed must appear within the filing part.
        assertTrue(t.contains("未备案 ( 3 ) ") && first.contains("未备案 ( 1 ) ") && first.contains("已备案 ( 4 ) "), t);
        String second = t.substring(t.indexOf("== {\"op\":\"secfilings\""));
        assertTrue(second.contains("[soefam_filpermanlarterfil]   #14: employee.headsculpture=null employee.name=\"赵六\" filingstatus=\"D\" regdate=2020-01-10"
                + " secregdate=2025-05-01"), t);
        // After the second filing, no one is left pending and two persons count as cancelled.
        assertTrue(second.contains("待解除备案 ( 0 ) ") && second.contains("已解除备案 ( 2 ) "), t);
        // The stored rows keep the filing reason and the second-filing reason that were typed in
        // the boxes.
        assertEquals("年度备案", Database.loadOne("soefam_filpermanage", 12).getString("regexp"));
        assertEquals("退休", Database.loadOne("soefam_filpermanage", 14).getString("secregexp"));
    }
}
