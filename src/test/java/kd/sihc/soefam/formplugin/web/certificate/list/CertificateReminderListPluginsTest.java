/*
 * Runs the certificate reminder lists from examples and checks that their reminder operations open
 * soefam_mesreminder with the operation key and selected ids, that closing it reloads the list,
 * and list-specific behaviour such as hyperlinks, filter options, export and the reminder count.
 */
package kd.sihc.soefam.formplugin.web.certificate.list;

import static kd.sihc.soefam.formplugin.web.certificate.list.CertificateMgListPluginTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import host.Session;

class CertificateReminderListPluginsTest {

    /**
     * Expected transcript line: %s takes the operation key and then the comma-separated row ids.
     */
    private static final String FORM = "shows form soefam_mesreminder (Modal, ADDNEW) params {parameteroptype=\"%s\", id=[%s]} callback CALLBACK_REFRESH";

    @ParameterizedTest
    @CsvSource({"certreceived.json, recremain", "certtolentout.json, recremain",
                "certtoout.json, outremain", "certtoreturn.json, returnremain"})
    void reminderOperationOpensTheReminderFormAndItsCloseRefreshes(String example, String op) throws IOException {
        String t = run(example);
        assertTrue(t.contains(String.format(FORM, op, "401, 402")), t);
        // only the list's own reminder operations open it, and failed ones don't
        assertEquals(example.equals("certreceived.json") ? 4 : 1, t.split("shows form soefam_mesreminder").length - 1, t);
        // After the reminder form closes, the list reloads its three rows.
        assertTrue(t.contains("[soefam_mesreminder] closed\n  page of soefam_certificate: 3 rows"), t);
    }

    @Test
    void receivedListPassesEachReminderKeyOnForSelectedRowsOnly() throws IOException {
        String t = run("certreceived.json");
        // Each reminder key receives only the rows selected for it: repremain 403, returnremain
        // 402 and outremain 401.
        assertTrue(t.contains(String.format(FORM, "repremain", "403")) && t.contains(String.format(FORM, "returnremain", "402"))
                && t.contains(String.format(FORM, "outremain", "401")), t);
        // With no rows selected a tip is shown and no form opens.
        assertTrue(t.contains("{\"op\":\"recremain\",\"rows\":[]}\n  tip: 请选择要执行的数据。\n== "), t);
        // certificates without a type show an empty name, not "null"
        assertTrue(t.contains("[soefam_selectperson] value entryentity[0].certname = \"、\"\n"), t);
    }

    @Test
    void notInStoreListRemindsLinksFiltersAndExports() throws IOException {
        String t = run("certnoinreg.json");
        assertTrue(t.contains(String.format(FORM, "instoreremin", "301, 302")), t);
        // The instoreremin run for 302 fails, and no form follows before the next event.
        assertTrue(t.contains("operation instoreremin failed for [302]: [303 无权限执行“instoreremin”。]\n== {\"hyperlink\""), t);
        // The hyperlink opens the new-certificate monitor with the row's id.
        assertTrue(t.contains("shows form soefam_newcertmonitor (Modal, ADDNEW) params {id=302}"), t);
        // Both the id filter and the name filter offer the type names.
        assertTrue(t.contains("filter concerttype.id offers [\"护照\", \"港澳通行证\"]"), t);
        assertTrue(t.contains("filter concerttype.name offers [\"护照\", \"港澳通行证\"]"), t);
        assertTrue(t.contains("exported row [\"护照\"]\n  exported row [\"港澳通行证\"]\n  exported row [\"护照\"]"), t);
    }

    @Test
    void reminderCountCountsDistinctBatchesAndOpensHistoryOnlyWithRecords() throws IOException {
        String t = run("certremindercount.json");
        // Counts of distinct batches: 501 has 2, 502 has 1 and 503 has 0.
        assertTrue(t.contains("#501: number=\"C-501\" remindercount=2\n    #502: number=\"C-502\" remindercount=1\n"
                + "    #503: number=\"C-503\" remindercount=0"), t);
        assertTrue(t.contains("client action setSlideBillFormId {formId=\"soefam_announcement\", offset=0, dc=\"top\"}"), t);
        // The clicked id is put into the app cache under "fid" for the slide bill.
        assertEquals(501L, Session.appCache("cache_soefam_pkidlist").get("fid"));
        // showSlideBill appears once, because the row with count 0 opens nothing.
        assertEquals(1, t.split("showSlideBill").length - 1, t);
        // The hyperlink on row 2 (503, count 0) produces no output before the next event.
        assertTrue(t.contains("{\"hyperlink\":\"remindercount\",\"row\":2}\n== "), t);
    }
}
