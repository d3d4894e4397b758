/*
 * Checks that a new private-abroad self application is filled for the user and stored as bill 1005
 * under a recycled number after its own was taken.
 */
package kd.sihc.soefam.formplugin.web.proutbapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Database;
import host.Runner;
import kd.bos.dataentity.entity.DynamicObject;

class PROutBApplySelfPluginTest {

    @Test
    void aNewSelfApplicationIsFilledForTheUserAndSavedUnderTheRecycledNumberWhenItsOwnIsTaken() {
        String t = Runner.runFile("examples/proutbapply-self.json");
        assertTrue(t.contains("saved bos_coderule_recycle"), t);
        // Stored values: number YS-0002, form type B, org 200, the user's employee 11 as visitor
        // and two material rows.
        DynamicObject saved = Database.loadOne("soefam_faapplication", 1005L);
        assertEquals("YS-0002", saved.getString("billno"));
        assertEquals("B", saved.getString("applyformtype"));
        assertEquals(200L, saved.getLong("org.id"));
        assertEquals(11L, saved.getLong("vispersonentity.visemployee.id"));
        assertEquals(2, saved.getDynamicObjectCollection("famaterialentity").size());
    }
}
