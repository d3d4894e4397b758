/*
 * Checks how management units are picked by kind, by the orgs the user may view and by the enable
 * flag, using one session fixture of permitted orgs and unit records.
 */
package kd.sihc.soefam.business.application.service.manageorg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import host.Session;

class ManageOrgApplicationServiceTest {

    private final ManageOrgApplicationService service = new ManageOrgApplicationService();

    @Test
    void optionsPickTheKindOfUnitWithinThePermittedOrgs() {
        // Only soefam_filperlist is limited, to orgs 100 to 102; unit 101 is disabled, 103 lies
        // outside the permitted orgs, and 104 has no managetype.
        Session.reset(JSON.parseObject("{\"perm\": {\"orgs\": {\"soefam_filperlist\": [100, 101, 102]}}, \"data\": {\"haos_adminorghrf7\": ["
                + "{\"id\": 100, \"managetype\": \"1\", \"enable\": \"1\"}, {\"id\": 101, \"managetype\": \"1\", \"enable\": \"0\"},"
                + "{\"id\": 102, \"managetype\": \"0\", \"enable\": \"1\"}, {\"id\": 103, \"managetype\": \"1\", \"enable\": \"1\"},"
                + "{\"id\": 104, \"enable\": \"1\"}]}}"));
        // Kind "0" keeps only 102, kind "1" keeps 100 and 101 whether enabled or not, and kind "2"
        // returns all three permitted units whatever their type.
        assertEquals(List.of(102L), service.getManageOrgInfo("0", "soefam_filperlist"));
        assertEquals(List.of(100L, 101L), service.getManageOrgInfo("1", "soefam_filperlist"));
        assertEquals(List.of(100L, 101L, 102L), service.getManageOrgInfo("2", "soefam_filperlist"));
        // The usable variant also drops disabled units, so of 100 and 101 only 100 remains.
        assertEquals(List.of(100L), service.getUsableManageOrgInfo("1", "soefam_filperlist"));
        // no org restriction on another entity: every unit of the kind
        assertEquals(List.of(100L, 101L, 103L), service.getManageOrgInfo("1", "soefam_filpermanage"));
    }
}
