/*
 * Runs the mobile feedback page from two example scenarios and checks which images and buttons it
 * shows. In the first, the add button opens soefam_proutbself_m, whose own view page then opens,
 * and the page ends closed. The second scenario uses a page type the plugin does not handle, so
 * only the failure image shows.
 */
package kd.sihc.soefam.formplugin.mobile.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class ApplyFeedbackMobPluginTest {

    @Test
    void theAddButtonOpensTheApplicationAndItsClosingClosesThisPage() {
        String text = Runner.runFile("examples/mob-feedback.json");
        assertTrue(text.contains("shown: delimage, btn_add"));
        assertTrue(text.contains("shows form soefam_proutbself_m (Floating, ADDNEW) callback childViewClose"));
        assertTrue(text.contains("[soefam_proutbself_m] shows form soefam_proutbselfview_m #504"));
        assertTrue(Runner.root().isClosed());
    }

    @Test
    void anUnknownPageTypeShowsTheFailureImageWithoutButtons() {
        String text = Runner.runFile("examples/mob-feedback-fail.json");
        assertTrue(text.contains("shown: failimage"));
        assertTrue(text.contains("hidden: delimage, successimage, btn_add, btn_view"));
    }
}
