/*
 * Runs the filing-person detail examples and checks the transcript of the page and the forms it
 * embeds. It covers the detail page opening in view, the head form with its status colours and
 * cadre category, the approved filing records, and the foreign-affairs records embedded one per
 * container. Output lines prefixed with a form key in brackets come from that embedded child form.
 * Two tests rewrite an example with String.replace before running it, so the replaced text must
 * occur in the example exactly as written.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.Runner;

class FilPersonDetailPluginsTest {

    @Test
    void detailPageEmbedsItsFormsAndHidesCertificatesWithoutPermission() {
        String t = Runner.runFile("examples/filpersoninfo.json");
        assertTrue(t.contains("opened in status VIEW, bill status VIEW, caption \"张三的备案详情\""), t);
        // The page releases its edit locks first, and only then embeds the head form into
        // headinfopanel with the record id and the employee.
        assertTrue(t.contains("releases its edit locks\n  shows form soefam_filpermanbashead (InContainer in headinfopanel, ADDNEW) params {id=11, employee=1}"), t);
        // no cadre category anywhere: the label is hidden
        assertTrue(t.contains("[soefam_filpermanbashead] control effstatus metadata {fc=\"#1BA854\", bc=\"rgba(27,168,84,0.1)\", text=\"有效\"}"), t);
        assertTrue(t.contains("[soefam_filpermanbashead] hidden: cadrecategory"), t);
        // the approved record only
        assertTrue(t.contains("[soefam_filrecentries] value entryentity[0].labregexp = \"首次备案\""), t);
        // No second row is printed, so only one record is listed and the others are left out.
        assertFalse(t.contains("entryentity[1]"), t);
        // The certificate card form receives the person's global id as a list with the single
        // value 501.
        assertTrue(t.contains("shows form soefam_certinfodet (InContainer in carpanel, ADDNEW) params {globalpersonid=[501]}"), t);
        // the only application is outside every manage unit: the no-data panel stays
        assertTrue(t.contains("params {globalpersonid=501, id=11}\n  [soefam_filpermanforrec] hidden: forrecflex\n  hidden: carpanel"), t);
        // Each '== ' line opens one event. The first carpanel click has no query permission, so it
        // shows an error and hides the panel. A foreign tab click and an empty perm event follow,
        // and then carpanel is clicked again.
        assertTrue(t.contains("== {\"tab\":\"carpanel\"}\n  error: 无“证照信息卡片（备案人员）”的“查询”权限，请联系管理员。\n  hidden: carpanel\n"
                + "== {\"tab\":\"foreignpanel\"}\n== {\"perm\":{}}\n== {\"tab\":\"carpanel\"}"), t);
        // The transcript ending on that last tab event means the final click printed nothing.
        assertTrue(t.endsWith("{\"tab\":\"carpanel\"}"), t);
    }

    @Test
    void headTakesTheCadreFileCategoryElseTheFirstValidCadreRecord() throws IOException {
        String t = Runner.runFile("examples/filpersonhead.json");
        assertTrue(t.contains("control effstatus metadata {fc=\"#999999\", bc=\"rgba(153,153,153,0.1)\", text=\"失效\"}\n"
                + "  value labfilingpertype = 72\n  cadrecategory: text \"科级干部\""), t);
        // Once record 82 carries a cadre category name instead of an employee link, the head shows
        // that name rather than 科级干部.
        String json = Files.readString(Path.of("examples/filpersonhead.json"))
                .replace("{\"id\": 82, \"employee\": {\"id\": 2}}", "{\"id\": 82, \"cadrecategory\": {\"name\": \"中管干部\"}}");
        assertTrue(Runner.run(json).contains("cadrecategory: text \"中管干部\""));
    }

    @Test
    void filingRecordsAreTheApprovedOnesInPermittedManageUnitsNewestFirst() {
        String t = Runner.runFile("examples/filrecentries.json");
        assertTrue(t.contains("value entryentity[0].labregdate = 2024-01-05"), t);
        // A position with no value is printed as a dash.
        assertTrue(t.contains("value entryentity[0].labposition = \"-\""), t);
        // Company and department are set one after the other on the same row.
        assertTrue(t.contains("value entryentity[0].company = \"总部\"\n  value entryentity[0].depemp = \"财务部\""), t);
        assertTrue(t.contains("value entryentity[1].labsecregdate = 2021-06-30"), t);
        // Only two records pass the approval and manage-unit filters; a third row would mean the
        // filters let more through.
        assertFalse(t.contains("entryentity[2]"), t);
    }

    @Test
    void applicationsOfTheKindsManageUnitsAreEmbeddedByLatestDate() {
        String t = Runner.runFile("examples/filforrec.json");
        // Both panels are hidden first, then jsonstr is set to the id-to-position map, and the
        // first record's container key 302 is created and the record embedded in it.
        assertTrue(t.contains("hidden: forrecflex\n  hidden: nodataflex\n  value jsonstr = \"{\"1\":1,\"2\":2,\"3\":3}\"\n"
                + "  control forrecflex metadata {items=[{key=\"302\"}]}\n"
                + "  shows form soefam_foraffrec (InContainer in 302, ADDNEW) params {globalpersonid=501, later=1, showType=\"1\", faid=\"302\"}"), t);
        // Comparing indexOf results checks the embed order: later counts 1, 2 and 3 go to
        // applications 302, 303 and 301.
        assertTrue(t.indexOf("later=2, showType=\"1\", faid=\"303\"") < t.indexOf("later=3, showType=\"1\", faid=\"301\""), t);
        // each embedded record takes its position off jsonstr; the last one shows the panel
        assertTrue(t.contains("value jsonstr = \"{}\"\n  [soefam_foraffrec] hidden: forcardflex\n  shown: forrecflex"), t);
        // Applications 304 to 306 must never appear as container keys or form ids.
        assertFalse(t.contains("\"304\"") || t.contains("\"305\"") || t.contains("\"306\""), t);
    }

    @Test
    void anApplicationWithoutAPlannedDateIsEmbeddedLast() throws Exception {
        // replace removes every occurrence of that planned leave date; 302 then moves behind 301
        // into last place, so an undated application is embedded last.
        String t = Runner.run(Files.readString(Path.of("examples/filforrec.json")).replace(", \"planleavedate\": \"2024-07-01\"", ""));
        assertTrue(t.indexOf("later=2, showType=\"1\", faid=\"301\"") < t.indexOf("later=3, showType=\"1\", faid=\"302\""), t);
    }
}
