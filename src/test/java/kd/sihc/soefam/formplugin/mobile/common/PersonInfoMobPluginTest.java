/*
 * Renders the mobile person-info page for a bill's applicant from example data and checks the
 * labels written to the transcript. With full data every label gets its text and flexjob shows. In
 * the bare scenario only the name is known, so the other labels are never written and the position
 * and job blocks are hidden.
 */
package kd.sihc.soefam.formplugin.mobile.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class PersonInfoMobPluginTest {

    @Test
    void showsTheApplicantOfTheBill() {
        String text = Runner.runFile("examples/mob-personinfo.json");
        assertTrue(text.contains("name: text \"李四\""));
        assertTrue(text.contains("birthday: text \"1985-09-30\""));
        assertTrue(text.contains("politicalstatus: text \"中共党员\""));
        assertTrue(text.contains("nativeplace: text \"浙江杭州\""));
        assertTrue(text.contains("job: text \"专业岗\""));
        assertTrue(text.contains("shown: flexjob"));
    }

    @Test
    void missingDataLeavesLabelsAndHidesPositionAndJob() {
        String text = Runner.runFile("examples/mob-personinfo-bare.json");
        assertTrue(text.contains("name: text \"王五\""));
        // A single assertFalse covers all four labels, so writing any one of them fails the test.
        assertFalse(text.contains("avatar:") || text.contains("birthday:") || text.contains("politicalstatus:") || text.contains("company:"));
        assertTrue(text.contains("hidden: flexposition"));
        assertTrue(text.contains("hidden: flexjob"));
    }
}
