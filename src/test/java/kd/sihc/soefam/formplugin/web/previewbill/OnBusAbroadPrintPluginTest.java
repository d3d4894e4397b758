/*
 * Checks the rows the print plugin prepares for business-abroad bills. Visitor rows can carry an
 * id number field, outside persons are appended as extra visitor rows with an empty id number, and
 * the headperson rows name the leader.
 */
package kd.sihc.soefam.formplugin.web.previewbill;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class OnBusAbroadPrintPluginTest {

    @Test
    void fillsIdNumbersAppendsOutsidePersonsIfAnyAndNamesTheLeader() {
        String t = Runner.runFile("examples/onbusabroadprint.json");
        // In this first row the first visitor gets an id number, the second gets none, and the
        // outside person comes last with an empty idnoshow.
        assertTrue(t.contains("soefam_onbusabroad row 1: {id=9002, billno=YG-2023-002, applyformtype=C, vispersonentity=["
                + "{visemployee.id=31, visemployee.name=张三, isinhead=1, affcompany.id=201, affcompany.name=集团总部, inposition.id=301, inposition.name=人事经理, idnoshow=110101199001011234}, "
                + "{visemployee.id=32, visemployee.name=李四, isinhead=0, affcompany.id=201, affcompany.name=集团总部, inposition.id=302, inposition.name=会计}, "
                + "{visemployee.name=赵六, affcompany.name=合作方公司, inposition.name=顾问, idnoshow=}]"), t);
        assertTrue(t.contains("idnoshow=310101198505055678}, {visemployee.name=钱七, affcompany.name=合作方公司, inposition.name=总监, idnoshow=}]"), t);
        // The headperson rows hold a single name per print, and for another bill the leader is an
        // appended outside person.
        assertTrue(t.contains("headperson rows: [{pername=张三}]\n== {\"print\":9006}"), t);
        assertTrue(t.contains("headperson rows: [{pername=钱七}]"), t);
        // A bill without outside persons ends with empty outside and material entries.
        assertTrue(t.contains("inposition.name=人事经理, idnoshow=110101199001011234}], outentryentity=[], famaterialentity=[]}"), t);
        // Printed as the private-abroad entity, the same bill gets no idnoshow and no appended
        // outside persons.
        assertTrue(t.contains("soefam_proutbapply row 1: {id=9002, billno=YG-2023-002, applyformtype=C, vispersonentity=["
                + "{visemployee.id=31, visemployee.name=张三, isinhead=1, affcompany.id=201, affcompany.name=集团总部, inposition.id=301, inposition.name=人事经理}, "
                + "{visemployee.id=32, visemployee.name=李四, isinhead=0, affcompany.id=201, affcompany.name=集团总部, inposition.id=302, inposition.name=会计}]"), t);
    }
}
