/*
 * Exercises the filing-person manage menu, the filing menu embedded in it, and the lists shown
 * under their tabs, by running examples and searching the transcript. The top menu shows a count
 * per entry and embeds soefam_filpermenu with the active tab, person type and filing statuses. The
 * filing menu counts rows per tab and embeds the list for the chosen tab, whose own plugin adds
 * its preset filter, the passed defaults and its order. A refresh in the child menu also refreshes
 * the parent. Some tests rewrite an example first, which needs the replaced text to be present
 * verbatim.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg.list;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.Runner;

class FilPersonMenuAndListPluginsTest {

    @Test
    void menusCountPermittedRowsOpenPagesAndRecountTogether() {
        String t = Runner.runFile("examples/filpersonmenu.json");
        // The top menu labels carry the permitted row counts, and flexactive2 is hidden.
        assertTrue(t.contains("value activelabel0 = \"备案人员管理 ( 5 ) \"\n  value activelabel1 = \"备案人员名单 ( 2 ) \"\n  hidden: flexactive2"), t);
        // The embedded filing menu receives the requested tab, person type 71 and statuses B and
        // C.
        assertTrue(t.contains("shows form soefam_filpermenu (InContainer in filingslist, ADDNEW) params {activeTabMenu=\"tab_recorded\", recpersontype=71, filingstatus=[\"B\", \"C\"]}"), t);
        assertTrue(t.contains("[soefam_filpermenu] value text_alldata = \"全部 ( 5 ) \"\n  [soefam_filpermenu] value text_unregistered = \"未备案 ( 1 ) \"\n"
                + "  [soefam_filpermenu] value text_recorded = \"已备案 ( 3 ) \"\n  [soefam_filpermenu] value text_pendtermfiling = \"待解除备案 ( 2 ) \"\n"
                + "  [soefam_filpermenu] value text_cancelfiling = \"已解除备案 ( 1 ) \""), t);
        // the requested tab gets the caller's filters, another tab none
        assertTrue(t.contains("listing soefam_filpermanlarfil (InContainer in filingslist, ADDNEW) params {recpersontype=71, filingstatus=[\"B\", \"C\"]}"), t);
        // the list runs its own plugin: its preset filter, the caller's defaults, its order, the recorded rows of the type
        assertTrue(t.contains("filter filingstatus = [B, C]\n  [soefam_filpermanlarfil] list filter [filingstatus in [B, C], recpersontype.id in [71],"
                + " filingstatus in [B, C], id in [11,12,13,14,15,16], org in [1, 2]] order by iscadre desc,"), t);
        // Two rows pass that filter list, and #12 is printed first.
        assertTrue(t.contains("page of soefam_filpermanage: 2 rows\n  [soefam_filpermanlarfil]   #12:"), t);
        // Clicking the unregistered tab in the child refreshes the parent, which hides flexactive2
        // again.
        assertTrue(t.contains("{\"click\":\"tab_unregistered\",\"in\":\"soefam_filpermenu\"}\n  operation refresh_data succeeded\n  hidden: flexactive2"), t);
        assertTrue(t.contains("listing soefam_filpermannofil (InContainer in filingslist, ADDNEW)\n")
                && t.contains("[soefam_filpermannofil] page of soefam_filpermanage: 1 rows"), t);
        // A refresh_data in the child runs there first and then in the parent.
        assertTrue(t.contains("{\"op\":\"refresh_data\",\"in\":\"soefam_filpermenu\"}\n  [soefam_filpermenu] operation refresh_data succeeded\n  operation refresh_data succeeded"), t);
        // This menu shows the plain person list in a bos_list with an empty filter.
        assertTrue(t.contains("shows form bos_list listing soefam_filperlist (InContainer in filingslist, ADDNEW)\n  [soefam_filperlist] list filter []"), t);
        // soefam_filingperpenter is never listed in this run.
        assertFalse(t.contains("listing soefam_filingperpenter"), t);
    }

    @Test
    void flowParameterChoosesTheMenuAndForwardsOnlyItsTabAndType() throws IOException {
        // Moves defaultActiveMenu into a flow_cusparam JSON string that also names tab_alldata and
        // type 72; the triple backslashes become escaped quotes inside that string.
        String json = Files.readString(Path.of("examples/filpersonmenu.json")).replace("\"params\": {\"defaultActiveMenu\": \"flexactive0\",",
                "\"params\": {\"flow_cusparam\": \"{\\\"defaultActiveMenu\\\":\\\"flexactive0\\\",\\\"activeTabMenu\\\":\\\"tab_alldata\\\",\\\"recpersontype\\\":72}\",");
        String t = Runner.run(json);
        assertTrue(t.contains("shows form soefam_filpermenu (InContainer in filingslist, ADDNEW) params {activeTabMenu=\"tab_alldata\", recpersontype=72}"), t);
        // The all-data tab lists soefam_filpermannolimit and passes on only the person type, with
        // no filing statuses.
        assertTrue(t.contains("listing soefam_filpermannolimit (InContainer in filingslist, ADDNEW) params {recpersontype=72}"), t);
        // a flow parameter without a menu leaves the choice to the page's parameter
        t = Runner.run("""
                {"user": 1, "open": {"plugin": "kd.sihc.soefam.formplugin.web.filingspersonmg.list.FilPersonManageMenuListPlugin",
                 "form": "soefam_filpermanagemenu", "params": {"flow_cusparam": "{\\"recpersontype\\":72}", "defaultActiveMenu": "flexactive1"}}}
                """);
        // The flow parameter names no menu, so the page's own flexactive1 opens the plain person
        // list.
        assertTrue(t.contains("shows form bos_list listing soefam_filperlist"), t);
    }

    @Test
    void theFilingMenuOpenedAloneRecountsWithoutAParent() {
        String t = Runner.run("""
                {"user": 1, "data": {"soefam_filpermanage": [{"id": 11, "org": 1, "filingstatus": "A"}]},
                 "open": {"form": "soefam_filpermenu"}, "events": [{"op": "refresh_data"}]}
                """);
        // Opened without a parent, the refresh ends on its own success line and nothing is
        // refreshed upward.
        assertTrue(t.endsWith("== {\"op\":\"refresh_data\"}\n  operation refresh_data succeeded"), t);
    }

    @Test
    void withoutTheFirstMenuTheFirstPermittedListOpensAndTheHiddenOneRefuses() {
        String t = Runner.runFile("examples/filpersonmenu-noperm.json");
        assertTrue(t.contains("listing soefam_filperlist (InContainer in filingslist, ADDNEW)\n  [soefam_filperlist] list filter []"), t);
        // Everything after the click on the hidden flexactive0 must show no form.
        assertFalse(t.substring(t.indexOf("{\"click\":\"flexactive0\"}")).contains("shows form"), t);
    }

    @Test
    void listPackagesLookupsOpensFollowUpFormsAndRefusesStaleRows() {
        String t = Runner.runFile("examples/filpersonmglist.json");
        // The list's preset filters are person type 71 and filing statuses A and B.
        assertTrue(t.contains("filter recpersontype.name = [71]\n  filter filingstatus = [A, B]"), t);
        // the defaults narrow the rows: #14 (filing status C) is not listed
        assertTrue(t.contains("list filter [recpersontype.id in [71], filingstatus in [A, B]]") && !t.contains("#14:"), t);
        assertTrue(t.contains("column employee.name visible at init and in lookup, fixed"), t);
        assertTrue(t.contains("#11: employee.headsculpture=null employee.name=\"张三\" rank=null grade=null idno=\"110101199001011234\""
                + " politicalstatus.name=\"党员\" cadrefile.cadrecategory.name=\"中管干部\"\n    #13:"), t);
        assertTrue(t.contains("#12: employee.headsculpture=null employee.name=\"李四\" rank=\"P5\" grade=\"三等\" idno=null"
                + " politicalstatus.name=null cadrefile.cadrecategory.name=\"科级干部\""), t);
        // two rows chosen, one refused: the batch box opens for the other
        assertTrue(t.contains("shows form soefam_batfilingsbox (Modal, ADDNEW) params {id=[11]} callback filing_commit_close"), t);
        // Refreshing the list also refreshes the filing menu it sits in.
        assertTrue(t.contains("operation refresh succeeded\n  [soefam_filpermenu] operation refresh_data succeeded"), t);
        // Changing the person type opens soefam_modpertype for row 12 with the entity id passed
        // along.
        assertTrue(t.contains("shows form soefam_modpertype (Modal, ADDNEW) params {id=[12], entityId=\"soefam_filpermanage\"} callback filing_commit_close"), t);
        // A hyperlink on a row whose record no longer exists gives an error, and nothing else
        // happens before the next event.
        assertTrue(t.contains("{\"hyperlink\":\"employee.name\",\"row\":1}\n  error: 数据已不存在，请刷新页面。\n=="), t);
        // The run ends by opening record 12 in a new tab in edit status.
        assertTrue(t.endsWith("shows form soefam_filpermanage #12 (MainNewTabPage, EDIT)"), t);
    }

    @Test
    void oneChosenRowOpensTheSingleBox() throws IOException {
        // Replaces the two-row filing with a secfilings on 13 and 11, followed by a filing on 11
        // alone.
        String json = Files.readString(Path.of("examples/filpersonmglist.json"))
                .replace("{\"op\": \"filings\", \"rows\": [11, 12]}", "{\"op\": \"secfilings\", \"rows\": [13, 11]}, {\"op\": \"filings\", \"rows\": [11]}");
        String t = Runner.run(json);
        // The second-filing batch box keeps the chosen rows in their given order, 13 then 11.
        assertTrue(t.contains("shows form soefam_batsecfilingsbox (Modal, ADDNEW) params {id=[13, 11]}"), t);
        assertTrue(t.contains("shows form soefam_filingsbox (Modal, ADDNEW) params {id=[11]} callback filing_commit_close"), t);
    }
}
