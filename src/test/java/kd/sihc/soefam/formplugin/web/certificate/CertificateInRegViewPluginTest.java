/*
 * Checks that CertificateInRegViewPlugin turns the regdate open parameter into the data entity's
 * regdate date. An unparsable value must fail as a RuntimeException whose cause is a
 * ParseException. Both scenarios come from example in CertificateInRegPluginTest.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import static kd.sihc.soefam.formplugin.web.certificate.CertificateInRegPluginTest.example;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import host.Runner;

class CertificateInRegViewPluginTest {

    @Test
    void regdateParameterBecomesTheRegdateDate() throws IOException {
        Runner.run(example("certinregview"));
        // Formatting with yyyy-MM-dd compares only the date part, ignoring any time of day.
        assertEquals("2024-03-05", new SimpleDateFormat("yyyy-MM-dd").format(Runner.root().getModel().getDataEntity().getDate("regdate")));
    }

    @Test
    void unparsableRegdateEndsInRuntimeException() throws IOException {
        String scenario = example("certinregview-baddate");
        RuntimeException e = assertThrows(RuntimeException.class, () -> Runner.run(scenario));
        assertInstanceOf(ParseException.class, e.getCause());
    }
}
