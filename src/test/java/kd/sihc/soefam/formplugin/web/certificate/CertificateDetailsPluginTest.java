/*
 * Runs the certificate details page and checks its caption, the four child forms embedded in
 * containers, saving, restore on cancel and the info child's filter. In the denied scenario the
 * edit operation fails, storageplace stays locked and the edit cache stays empty. No records form
 * opens for a never-lent certificate, and the filter change raises no save question.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Database;
import host.Runner;
import host.Session;
import kd.bos.dataentity.entity.DynamicObject;

class CertificateDetailsPluginTest {

    @Test
    void embedsChildrenRestoresOnCancelSavesAndFiltersTheInfoChild() throws Exception {
        String transcript = Runner.runFile("examples/certificatedetails.json");
        assertEquals("证照详情-张三", Runner.root().getFormShowParameter().getCaption());
        // Each child must be shown InContainer; the child name is the assertion message, so a
        // failure says which one is missing.
        for (String child : new String[] {"soefam_certificatedethead", "soefam_certificatedet", "soefam_certificatedetfrec", "soefam_certregrecord"}) {
            assertTrue(transcript.contains("shows form " + child + " (InContainer"), child);
        }
        DynamicObject stored = Database.loadOne("soefam_certificate", 101L);
        assertEquals("C柜", stored.getString("storageplace"));
        // After cancel the stored onfilenum is 1, the saved value, not the edited one.
        assertEquals(1L, stored.getLong("onfilenum"), "cancel put back the saved count");
        assertEquals(Boolean.TRUE, Runner.view("soefam_certificatedet").getModel().getValue("checkboxfield"));
        assertEquals(1, Runner.view("soefam_certificatedet").getModel().getEntryRowCount("entryentity"));
        // The info child's filter checkbox is on and leaves one row, and the edit cache holds fid
        // 202.
        assertEquals(202L, Session.appCache("cache_soefam_editinfo").get("fid"));
    }

    @Test
    void deniedEditKeepsFieldsLockedAndTheFilterIsNoUnsavedChange() throws Exception {
        String transcript = Runner.runFile("examples/certificatedetails-denied.json");
        assertTrue(transcript.contains("operation donothing_stoedit failed"), transcript);
        assertFalse(transcript.contains("enabled: storageplace"), transcript);
        assertTrue(transcript.contains("[soefam_certificatedet] error: 无“edit”的操作权限。"), transcript);
        assertTrue(Session.appCache("cache_soefam_editinfo").isEmpty());
        assertFalse(transcript.contains("shows form soefam_foraffrec"), "a certificate never lent has no records");
        assertFalse(transcript.contains("asks whether to save"), transcript);
    }
}
