/*
 * Runs the certificate menu forms from JSON examples and checks the counts shown on their labels,
 * which embedded page or list each opens, and how they react to clicks, refresh_data, permissions
 * and the flow parameter. The examples are run through CertificateMgListPluginTest.run, and the
 * embedded views are found again through Session.views(). The last test also calls
 * FilPersonListFormService.getJsonObjectParams directly to check how it parses the parameter.
 */
package kd.sihc.soefam.formplugin.web.certificate.list;

import static kd.sihc.soefam.formplugin.web.certificate.list.CertificateMgListPluginTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import host.Database;
import host.Runner;
import host.Session;
import host.Transcript;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.sihc.soefam.business.formservice.FilPersonListFormService;

class CertificateMenuPluginsTest {

    /**
     * Expected cstyles metadata for the clicked menu tab, compared verbatim.
     */
    private static final String ACTIVE = "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgICBiYWNrZ3JvdW5kOiB2YXIoLS10aGVtZS1jb2xvci1sZXZlbDEpO1xuICAgIGNvbG9yOiB2YXIoLS10aGVtZS1jb2xvcik7XG4gICAgYm9yZGVyLWxlZnQ6IDJweCBzb2xpZCB2YXIoLS10aGVtZS1jb2xvcikgIWltcG9ydGFudDtcbn0ifQ==";

    @Test
    void menuCountsAndShowsTheChosenPages() throws IOException {
        String t = run("certmenu.json");
        // The main menu shows three stock labels, each with its row count in the "( n ) " form.
        assertTrue(t.contains("value activelabel0 = \"未入库 ( 1 ) \"\n  value activelabel1 = \"在库 ( 3 ) \"\n  value activelabel2 = \"已出库 ( 1 ) \""), t);
        // The receive menu opens inside the filingslist container with the tab named by
        // activeStatusInMenu.
        assertTrue(t.contains("shows form soefam_certificaterecmenu (InContainer in filingslist, ADDNEW) params {activeStatusInMenu=\"tablend\"}"), t);
        // The embedded receive menu writes four counts of its own.
        assertTrue(t.contains("[soefam_certificaterecmenu] value text_nolimit = \"全部在库 ( 3 ) \"\n"
                + "  [soefam_certificaterecmenu] value text_lend = \"待借出 ( 1 ) \"\n"
                + "  [soefam_certificaterecmenu] value text_return = \"待归还 ( 1 ) \"\n"
                + "  [soefam_certificaterecmenu] value text_shipout = \"待出库 ( 1 ) \""), t);
        assertTrue(t.contains("[soefam_certificaterecmenu] shows form bos_list listing soefam_certificatelend (InContainer in filingslist"), t);
        // Clicking flexactive0 first restyles its control and then opens the not-stored list in
        // its place.
        assertTrue(t.contains("control flexactive0 metadata {cstyles=\"" + ACTIVE + "\"}\n  shows form bos_list listing soefam_certificatedidno"), t);
        // Clicking tabreturn in the embedded menu runs refresh_data.
        assertTrue(t.contains("{\"click\":\"tabreturn\",\"in\":\"soefam_certificaterecmenu\"}\n  operation refresh_data succeeded"), t);
        assertTrue(t.contains("[soefam_certificaterecmenu] shows form bos_list listing soefam_certificatereturn"), t);
    }

    @Test
    void menusOpenTheirListsWithTheListsOwnPlugins() throws IOException {
        String t = run("certmenu-lists.json");
        // the not-stored list: its preset filter and computed columns
        assertTrue(t.contains("[soefam_certificatedidno] page of soefam_certificate: 1 rows\n  [soefam_certificatedidno]   #201: "
                + "filperson.employee.name=\"张三\" concerttype.name=\"护照\" recentfatext=\"YS-2024-001\" newcert=null remindercount=0"), t);
        assertTrue(t.contains("[soefam_certificatereceive] page of soefam_certificate: 4 rows"), t);
        // The lend list shows two rows, starting with 202.
        assertTrue(t.contains("[soefam_certificatelend] page of soefam_certificate: 2 rows\n  [soefam_certificatelend]   #202:"), t);
        // the lend list's reminder: refused for a denied row, the reminder form for the other
        assertTrue(t.contains("recremain failed: [206 无权限执行“recremain”。]\n== "), t);
        // The reminder form opens for the permitted row 202 with the operation key as
        // parameteroptype.
        assertTrue(t.contains("[soefam_certificatelend] shows form soefam_mesreminder (Modal, ADDNEW) params {parameteroptype=\"recremain\", id=[202]}"), t);
    }

    @Test
    void refreshDataRecountsBothMenus() throws IOException {
        run("certmenu.json");
        // Moving certificate 201 to stockstatus D directly in the database changes the counts
        // without any form event.
        DynamicObject certificate = Database.loadOne("soefam_certificate", 201);
        certificate.set("stockstatus", "D");
        Database.save("soefam_certificate", certificate);
        // Finds the embedded receive menu view, which the run left open.
        FormView recMenu = Session.views().stream().filter(v -> "soefam_certificaterecmenu".equals(v.getFormShowParameter().getFormId()))
                .findFirst().orElseThrow();
        recMenu.invokeOperation("refresh_data");
        String t = Transcript.text();
        // Certificate 201 moves from the not-stored count (1 to 0) to the out-of-stock count (1 to
        // 2).
        assertTrue(t.contains("  value activelabel0 = \"未入库 ( 0 ) \"\n  value activelabel2 = \"已出库 ( 2 ) \""), t);
    }

    @Test
    void countsOnlyPermittedRowsAndOrgsAndFollowTheFlowParameter() throws IOException {
        // In this example permissions and orgs restrict which rows are counted, so each main label
        // shows 1.
        String t = run("certmenu-perm.json");
        assertTrue(t.contains("value activelabel0 = \"未入库 ( 1 ) \"\n  value activelabel1 = \"在库 ( 1 ) \"\n  value activelabel2 = \"已出库 ( 1 ) \""), t);
        assertTrue(t.contains("[soefam_certificaterecmenu] value text_lend = \"待借出 ( 1 ) \"\n"
                + "  [soefam_certificaterecmenu] value text_return = \"待归还 ( 0 ) \""), t);
        // The flow parameter chooses the shipout tab, and its list is opened.
        assertTrue(t.contains("params {activeStatusInMenu=\"tabshipout\"}"), t);
        assertTrue(t.contains("listing soefam_certificateshipout"), t);
    }

    @Test
    void listsShowTheRowsTheirMenuCountsUnderTheDataRuleAndPermittedOrgs() throws IOException {
        String t = run("certmenu-permlists.json");
        // Each label's count matches the row count of the list it opens.
        assertTrue(t.contains("未入库 ( 1 ) ") && t.contains("[soefam_certificatedidno] page of soefam_certificate: 1 rows"), t);
        assertTrue(t.contains("全部在库 ( 3 ) ") && t.contains("[soefam_certificatereceive] page of soefam_certificate: 3 rows"), t);
        assertTrue(t.contains("待借出 ( 1 ) ") && t.contains("[soefam_certificatelend] page of soefam_certificate: 1 rows"), t);
    }

    @Test
    void unreadableFlowParameterFallsBackToThePageParameter() {
        // The flow parameter is a JSON array, not an object, so the page parameter
        // defaultActiveMenu (flexactive2) decides and the out list opens.
        String t = Runner.run("""
                {"user": 1, "open": {"plugin": "kd.sihc.soefam.formplugin.web.certificate.list.CertificateMgMenuPlugin",
                 "form": "soefam_certificatemenu", "params": {"flow_cusparam": "[1]", "defaultActiveMenu": "flexactive2"}}}
                """);
        assertTrue(t.contains("shows form bos_list listing soefam_certificateout"), t);
        // a flow parameter without a menu falls back the same way
        t = Runner.run("""
                {"user": 1, "open": {"plugin": "kd.sihc.soefam.formplugin.web.certificate.list.CertificateMgMenuPlugin", "form": "soefam_certificatemenu",
                 "params": {"flow_cusparam": "{\\"activeStatusInMenu\\":\\"tabshipout\\"}", "defaultActiveMenu": "flexactive2"}}}
                """);
        // A flow parameter object without defaultActiveMenu falls back the same way.
        assertTrue(t.contains("shows form bos_list listing soefam_certificateout"), t);
        FilPersonListFormService service = new FilPersonListFormService();
        // Text that is not a JSON object gives null rather than an exception.
        assertNull(service.getJsonObjectParams("not json"));
        assertNull(service.getJsonObjectParams(""));
        assertEquals("flexactive0", service.getJsonObjectParams("{\"defaultActiveMenu\":\"flexactive0\"}").get("defaultActiveMenu"));
    }
}
