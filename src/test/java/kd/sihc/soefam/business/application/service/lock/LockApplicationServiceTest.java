package kd.sihc.soefam.business.application.service.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import host.Runner;
import kd.bos.dataentity.entity.DynamicObject;

class LockApplicationServiceTest {

    @Test
    void onlyTheLocksOfTheEntityOperationAndRecordsAskedForAreReported() {
        Runner.run("{\"data\": {\"bos_user\": [{\"id\": 2, \"name\": \"李娜\"}]}, \"locks\": ["
                + "{\"entity\": \"soefam_notgacapply\", \"pk\": 5, \"op\": \"modify\", \"user\": 2, \"client\": \"mobile\"},"
                + "{\"entity\": \"soefam_notgacapply\", \"pk\": 6, \"op\": \"submit\", \"user\": 2, \"client\": \"web\"},"
                + "{\"entity\": \"soefam_proutbapply\", \"pk\": 7, \"op\": \"modify\", \"user\": 2, \"client\": \"web\"}],"
                + " \"open\": {\"form\": \"bos_list\"}}");
        DynamicObject[] locks = LockApplicationService.checkHasMutex("soefam_notgacapply", Arrays.asList(5L, 6L, 7L), "modify");
        assertEquals(1, locks.length);
        assertEquals("李娜", locks[0].getString("user.name"));
        assertEquals("mobile", locks[0].getString("client"));
    }
}
