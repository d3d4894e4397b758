/*
 * Exercises the business-abroad list plugin against an example scenario: which columns get pinned,
 * and whether opening a row is refused while another user holds an edit lock on it.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OnBusAbroadListPluginTest {

    @Test
    void pinsColumnsAndRefusesToOpenALockedRecord() {
        String t = Examples.run("onbusabroadlist");
        assertTrue(t.contains("column groupname visible at init and in lookup, fixed"), t);
        assertTrue(t.contains("column abrtaskprop.name visible at init and in lookup, fixed"), t);
        // The group and task columns are fixed while the bill number column is not.
        assertFalse(t.contains("column billno visible at init and in lookup, fixed"), t);
        assertTrue(t.contains("error: 赵敏正在PC端编辑该记录，请稍后再试。"), t);
        // Row 501 is locked, so its form never opens, while row 503 opens normally.
        assertFalse(t.contains("shows form soefam_onbusabroad #501"), t);
        assertTrue(t.contains("shows form soefam_onbusabroad #503"), t);
    }

    @Test
    void theSelfListChecksTheLockOfTheManagedEntity() {
        // With the self-service form, a lock recorded on the self entity does not block row 501;
        // once the lock's entity key is switched to the managed entity, 501 no longer opens, so
        // the self list checks the managed entity's lock.
        String t = Examples.run("onbusabroadlist", "\"form\": \"soefam_onbusabroad\"", "\"form\": \"soefam_onbusabroad_self\"");
        assertTrue(t.contains("shows form soefam_onbusabroad_self #501"), t);
        t = Examples.run("onbusabroadlist", "\"form\": \"soefam_onbusabroad\"", "\"form\": \"soefam_onbusabroad_self\"",
                "\"entitykey\": \"soefam_onbusabroad_self\"", "\"entitykey\": \"soefam_onbusabroad\"");
        assertFalse(t.contains("shows form soefam_onbusabroad_self #501"), t);
    }
}
