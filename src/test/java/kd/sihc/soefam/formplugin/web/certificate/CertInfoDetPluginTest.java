/*
 * Loads CertInfoDetPlugin on a person's certificate records and checks the row order and the four
 * counters. fids reads each entryentity row's fid in order. counts reads certnum, notinnum, innum
 * and outnum in that fixed order, so expected lists are compared position by position.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Runner;
import kd.bos.entity.datamodel.IDataModel;

class CertInfoDetPluginTest {

    private static List<Object> fids(IDataModel model) {
        return model.getEntryEntity("entryentity").stream().map(row -> row.get("fid")).collect(Collectors.toList());
    }

    private static List<Object> counts(IDataModel model) {
        return List.of(model.getValue("certnum"), model.getValue("notinnum"), model.getValue("innum"), model.getValue("outnum"));
    }

    @Test
    void listsThePersonsStockRecordsInfoFirstAndCountsThem() throws Exception {
        Runner.runFile("examples/certinfodet.json");
        IDataModel model = Runner.root().getModel();
        // The three rows with certificate info come before 101. The counts read 4 total, 1 not in
        // stock, 2 in stock and 1 out, with to-go-out counted as in stock.
        assertEquals(List.of(102L, 103L, 104L, 101L), fids(model), "records with certificate info come first");
        assertEquals(List.of(4, 1, 2, 1), counts(model), "to-go-out counts as in stock");
    }

    @Test
    void effectiveFilterKeepsEffectiveInfoOnlyAndRecounts() throws Exception {
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of("examples/certinfodet.json")));
        // Dropping the second scripted event leaves only 102 and 104. The counts are recomputed
        // from those two rows: 2 total, 0 not in, 1 in, 1 out.
        scenario.getJSONArray("events").remove(1);
        Runner.run(scenario.toJSONString());
        IDataModel model = Runner.root().getModel();
        assertEquals(List.of(102L, 104L), fids(model));
        assertEquals(List.of(2, 0, 1, 1), counts(model));
    }

    @Test
    void unknownPersonGivesNoRowsAndZeroCounts() throws Exception {
        Runner.runFile("examples/certinfodet-unknown.json");
        // An unknown person gives zeros rather than nulls and an empty entry.
        assertEquals(List.of(0, 0, 0, 0), counts(Runner.root().getModel()));
        assertEquals(0, Runner.root().getModel().getEntryRowCount("entryentity"));
    }
}
