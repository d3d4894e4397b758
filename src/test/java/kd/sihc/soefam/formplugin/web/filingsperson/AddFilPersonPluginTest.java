/*
 * Drives the add-filing-person plugin through the example's events. Entry rows are built from the
 * passed ids and from the employee picker, and then sihc_precheck either cancels with an error
 * naming the persons whose unit is disabled, or returns a per-person map to the parent and closes.
 * The second test rewrites the example JSON before running it.
 */
package kd.sihc.soefam.formplugin.web.filingsperson;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.Runner;

class AddFilPersonPluginTest {

    @Test
    void rowsFromIdsAndPickerThenPrecheckReturnsTheMap() {
        String t = Runner.runFile("examples/addfilperson.json");
        // cadre category from the cadre file, else the employee's cadre type; the one usable unit is prefilled
        assertTrue(t.contains("value entryentity[0].cadrecategory = \"中管干部\""), t);
        assertTrue(t.contains("value entryentity[1].cadrecategory = \"处级干部\""), t);
        assertTrue(t.contains("listing hrpi_employee where id not in [1, 2] (Modal, ADDNEW) callback close_addper"), t);
        assertTrue(t.contains("value entryentity[2].workexpierence = {id=63, employee={id=3, name=\"王五\""), t);
        assertTrue(t.contains("error: 李四所选“外事管理单位”已不可用，请修改。\n  operation sihc_precheck cancelled"), t);
        // The parent receives one map per person id; here persons 1 and 2 map unit 71 and person 3
        // maps key 0.
        assertTrue(t.contains("returns to parent: {1={71=100}, 2={71=100}, 3={0=100}}"), t);
        assertTrue(t.endsWith("closed"), t);
    }

    @Test
    void severalUsableUnitsAreNotPrefilledAndEveryRowIsNamed() throws IOException {
        // Turning every enable flag to 1 leaves several usable units, so no row gets a unit
        // prefilled.
        String json = Files.readString(Path.of("examples/addfilperson.json")).replace("\"enable\": \"0\"", "\"enable\": \"1\"");
        // Keeps the events up to the modrecpersontype set event and closes the JSON with a lone
        // precheck, so the check runs before any type change; indexOf gives -1 if that event text
        // is missing and the cut then fails.
        String t = Runner.run(json.substring(0, json.indexOf("{\"set\": \"modrecpersontype\"")) + "{\"op\": \"sihc_precheck\"}]}");
        assertFalse(t.contains(".manageorg ="), t);
        assertTrue(t.contains("error: 张三，李四，王五所选“外事管理单位”已不可用，请修改。"), t);
        assertFalse(t.contains("returns to parent"), t);
    }
}
