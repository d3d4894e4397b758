/*
 * Drives the NotGACApplyPlugin bill form through Runner with scripted events, then checks the
 * transcript text and the model values it leaves behind. Both tests go through notGac. It fixes
 * user 1 and the fa-data example data, and its permission set denies submit and
 * donothing_termination on soefam_notgacapply, so those two operations always fail here.
 */
package kd.sihc.soefam.business.formservice.faapplication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class FAApplicationServiceTest {

    /**
     * Builds the scenario JSON by plain concatenation. open is spliced into the open object right
     * after "kind", so it must be empty or start with a comma. events must be JSON array text, and
     * fastjson also accepts the unquoted keys and single quotes used by the callers.
     */
    private static String notGac(String open, String events) {
        return Runner.run("{\"user\": 1, \"dataFile\": \"examples/fa-data.json\", \"perm\": {\"deny\": {\"soefam_notgacapply\": [\"submit\", \"donothing_termination\"]}},"
                + " \"open\": {\"plugin\": \"kd.sihc.soefam.formplugin.web.notgacapply.NotGACApplyPlugin\", \"form\": \"soefam_notgacapply\","
                + " \"kind\": \"bill\"" + open + "}, \"events\": " + events + "}");
    }

    @Test
    void withoutFilingNoRowMayLendAnUncheckedRowLendsNothingAndTheCheckedRowsGiveTheTypes() {
        // No employee is set, so checking row 1 and then lending it is expected to lock applylend,
        // force lendcard to "0" and hide planlenddate.
        String t = notGac("", "[{set: 'ischecked', value: true, entry: 'visaprocessentity', row: 1},"
                + " {set: 'applylend', value: '1', entry: 'visaprocessentity', row: 1}]");
        assertTrue(t.contains("row 1 locked: applylend\n  value lendcard = \"0\"\n  hidden: planlenddate"), t);

        // Employee 11 is set first, so row 1's applylend stays enabled. Only row 0 is checked
        // before save, so concerttype ends with exactly one type, id 31.
        t = notGac("", "[{set: 'employee', value: 11}, {set: 'applylend', value: '1', entry: 'visaprocessentity', row: 1},"
                + " {set: 'ischecked', value: true, entry: 'visaprocessentity', row: 0}, {op: 'save'}]");
        assertTrue(t.contains("row 1 enabled: applylend\n  hidden: planlenddate, planreturndate\n== {\"set\":\"ischecked\""), t);
        DynamicObjectCollection types = (DynamicObjectCollection) Runner.root().getModel().getValue("concerttype");
        assertEquals(1, types.size());
        assertEquals(31L, types.get(0).getLong("fbasedataid.id"));
    }

    @Test
    void failedOperationsKeepTabsHiddenOpenNoPopupAndAMaterialWithoutSampleDownloadsNothing() {
        // Opens stored bill 1002 in EDIT. Both denied operations must fail without revealing the
        // tabs or opening soefam_terprocess, and material row 0 has no sample, so no downloads
        // line may appear.
        String t = notGac(", \"status\": \"EDIT\", \"pk\": 1002", "[{op: 'submit'}, {op: 'donothing_termination'},"
                + " {cellClick: 'downloadsample', entry: 'famaterialentity', row: 0}]");
        assertTrue(t.contains("hidden: approvaltab\n  hidden: insighttab"), t);
        assertTrue(t.contains("operation submit failed"), t);
        assertFalse(t.contains("shown: approvaltab"), t);
        assertTrue(t.contains("operation donothing_termination failed") && !t.contains("soefam_terprocess"), t);
        assertFalse(t.contains("\n  downloads "), t);
    }
}
