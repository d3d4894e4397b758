/*
 * Runs the certificate registration report over its example and reads back the report rows printed
 * at each step, the opening query first and then one step per event. The two static helpers have
 * package access so the usage report test in this package can import them.
 */
package kd.sihc.soefam.formplugin.web.foreledger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Runner;

class CertFileRegListDataPluginTest {

    /** The report rows printed by each step of a transcript: the opening query first, then each event's. */
    static List<List<String>> steps(String transcript) {
        // Splitting on a newline followed by '== ' puts the opening output at index 0; lines not
        // starting with '  row ' are dropped, so a step without rows gives an empty list.
        return Arrays.stream(transcript.split("\n== ")).map(step -> Arrays.stream(step.split("\n"))
                .filter(line -> line.startsWith("  row ")).collect(Collectors.toList())).collect(Collectors.toList());
    }

    /**
     * Parses the named example, replaces its perm object with the given JSON and drops its events,
     * so only the opening query runs under the new permissions.
     */
    static String withPerm(String example, String perm) throws IOException {
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of("examples", example)));
        scenario.put("perm", JSON.parseObject(perm));
        scenario.remove("events");
        return Runner.run(scenario.toJSONString());
    }

    @Test
    void listsEachRegistrationOfThePermittedCertificatesNewestFirst() {
        String t = Runner.runFile("examples/certfilereg.json");
        List<List<String>> steps = steps(t);
        List<String> rows = steps.get(0);
        // Each registration is a row of its own, so certificate 1 appears twice, and the rows are
        // ordered by storage date, newest first.
        assertEquals(4, rows.size(), t);
        assertTrue(rows.get(0).contains("row 1: id=1, filperson=21, certinfo=61, onfilenum=\"F-001\", concerttype=\"因私护照\", controlclassify=\"因私证照\", "
                + "certnumber=\"E1234\", signorg=\"出入境管理局\", signdate=2020-01-01, pervaldate=2030-01-01, name=\"张三\", number=\"A001\", "
                + "company=\"集团总部\", adminorg=\"人力资源部\", position=\"人事经理\", job=\"经理\", cadrecategory=\"中管干部\", employee=31, "
                + "storagedate=2023-06-01, regtype=\"入库\", cadretype=\"正职\", cadretypename=\"中管干部\", listorg=\"集团\", listmanorg=\"外事一处\""), t);
        assertTrue(rows.get(1).contains("storagedate=2023-05-01, regtype=\"出库\""), t);
        // Certificate 2 has no job or cadre category, so both print as null while its cadre type
        // name still fills in.
        assertTrue(rows.get(2).contains("id=2,") && rows.get(2).contains("controlclassify=\"因公证照\"")
                && rows.get(2).contains("job=null, cadrecategory=null, employee=32, storagedate=2023-03-05, regtype=\"入库\", cadretype=\"处级\", cadretypename=\"处级\""), t);
        assertTrue(rows.get(3).contains("id=1,") && rows.get(3).contains("storagedate=2023-01-10"), t);
        // The first event narrows the report to certificate 3, whose holder has no company.
        assertTrue(steps.get(1).size() == 1 && steps.get(1).get(0).contains("id=3,") && steps.get(1).get(0).contains("name=\"王五\", number=\"A003\", company=null"), t);
        assertTrue(steps.get(2).size() == 1 && steps.get(2).get(0).contains("id=2,"), t);
        // The last event matches nothing and prints no rows.
        assertEquals(0, steps.get(3).size(), t);
    }

    @Test
    void dataRulesAndPermittedManageOrgsNarrowTheCertificates() throws IOException {
        // A row rule allowing certificates 2 and 3 leaves one row each.
        List<String> rows = steps(withPerm("certfilereg.json", "{\"rows\": {\"soefam_certificate\": [2, 3]}}")).get(0);
        assertTrue(rows.size() == 2 && rows.get(0).contains("id=2,") && rows.get(1).contains("id=3,"), rows.toString());
        // Permitted orgs on both the person and certificate entities must both hold; only
        // certificate 2 passes.
        rows = steps(withPerm("certfilereg.json", "{\"orgs\": {\"soefam_filpermanage\": [11], \"soefam_certificate\": [102]}}")).get(0);
        assertTrue(rows.size() == 1 && rows.get(0).contains("id=2,"), rows.toString());
    }
}
