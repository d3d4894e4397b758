package kd.sihc.soefam.formplugin.web.certificate.list;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.Runner;

class CertificateMgListPluginTest {

    static String run(String example) throws IOException {
        return Runner.run(Files.readString(Path.of("examples", example)));
    }

    @Test
    void computedColumnsRegistrationBoxesAndExport() throws IOException {
        String t = run("certlist.json");
        // ordered by rule sort number; latest in-storage record only, lend only when registered, user's date format
        assertTrue(t.contains("#102: filperson.employee.name=\"李四\" concerttype.name=\"港澳通行证\" recentfatext=\"BCG-2024-007\""
                + " warehousingdate=\"2024/02/01\" receivedate=null returndate=null outdate=null\n    #101:"), t);
        assertTrue(t.contains("#101: filperson.employee.name=\"张三\" concerttype.name=\"护照\" recentfatext=\"YS-2024-001\""
                + " warehousingdate=\"2024/01/05\" receivedate=\"2024/03/01\" returndate=\"2024/04/01\" outdate=null"), t);
        assertTrue(t.contains("#103: filperson.employee.name=\"王五\" concerttype.name=\"护照\" recentfatext=null"), t);
        assertTrue(t.contains("column filperson.employee.name visible at init and in lookup, fixed"), t);
        // no row selected: refused, no box
        assertTrue(t.contains("{\"op\":\"regstore\",\"rows\":[]}\n  tip: 请选择要执行的数据。\n== ") && !t.contains("soefam_certinregbox"), t);
        assertTrue(t.contains("shows form soefam_certoutregbox (Modal, ADDNEW) params {idList=[101, 102]} callback CALLBACK_REFRESH"), t);
        // the box's close refreshes the list and the parent menu
        assertTrue(t.contains("operation refresh succeeded\n  [soefam_certificatemenu] operation refresh_data succeeded\n"
                + "  [soefam_certificatemenu] value activelabel0 = \"未入库 ( 0 ) \""), t);
        // partly denied: the box opens for the row that succeeded
        assertTrue(t.contains("shows form soefam_certreturnregbox (Modal, ADDNEW) params {idList=[101]}"), t);
        // all of several rows denied: the result is rewritten per certificate; one row is left alone
        assertTrue(t.contains("operation returnreg message: 共2条数据，成功0条，失败2条。 李四 港澳通行证：无权限执行“returnreg”。"
                + " 王五 护照：无权限执行“returnreg”。\n== {\"op\":\"returnreg\",\"rows\":[103]}\n"
                + "  operation returnreg failed: [103 无权限执行“returnreg”。]\n== "), t);
        // the application opens with its own plugin
        assertTrue(t.contains("shows form soefam_notgacapply #9002 (MainNewTabPage, VIEW)\n  [soefam_notgacapply] caption \"不出国（境）申请-"), t);
        assertTrue(t.contains("== {\"hyperlink\":\"recentfatext\",\"row\":2}\n== {\"export\""), t);
        assertTrue(t.contains("exported row [\"李四\", \"不出国（境）申请单\"]\n  exported row [\"张三\", \"因私出国（境）申请单\"]\n  exported row [\"王五\", null]"), t);
        // no recentfatext column: the stock status stays
        assertTrue(t.contains("exported row [\"B\", \"李四\"]"), t);
    }

    @Test
    void datesUseTheDefaultPatternWithoutAUserFormat() throws IOException {
        String t = Runner.run(Files.readString(Path.of("examples", "certlist.json")).replace(", \"dateformat\": \"yyyy/MM/dd\"", ""));
        assertTrue(t.contains("warehousingdate=\"2024-01-05\""), t);
        assertFalse(t.contains("2024/"), t);
    }
}
