/*
 * Checks that printing private-abroad applications adds idnoshow to applicant rows, empty when no
 * number is found, while one row in this scenario gets no such field at all.
 */
package kd.sihc.soefam.formplugin.web.previewbill;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class PROutBApplyPrintPluginTest {

    @Test
    void printsTheIdCardNumberOfEachApplicant() {
        String t = Runner.runFile("examples/proutbapplyprint.json");
        assertTrue(t.contains("row 1: {id=9001, billno=YS-2023-001, applyformtype=B, employee.id=31, employee.name=张三, idnoshow=110101199001011234}\n"
                + "  soefam_proutbapply row 2: {id=9003, billno=YS-2023-003, applyformtype=B, employee.id=32, employee.name=李四}\n"
                + "  soefam_proutbapply row 3: {id=9007, billno=YS-2023-007, applyformtype=B, employee.id=34, employee.name=孙八, idnoshow=}"), t);
        // The same bill printed as the not-going-abroad entity gets no idnoshow.
        assertTrue(t.contains("soefam_notgacapply row 1: {id=9001, billno=YS-2023-001, applyformtype=B, employee.id=31, employee.name=张三}"), t);
    }
}
