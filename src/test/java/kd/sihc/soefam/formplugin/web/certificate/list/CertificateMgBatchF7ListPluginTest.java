/*
 * Opens the certificate batch lookup list with different page parameters and checks where the
 * certinfo.certnumber column appears.
 */
package kd.sihc.soefam.formplugin.web.certificate.list;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import host.Runner;

class CertificateMgBatchF7ListPluginTest {

    /**
     * With isShowCertNumber "1" the column is shown in the lookup as well; with any other
     * parameter it is only visible at init.
     */
    @ParameterizedTest
    @CsvSource({"'\"isShowCertNumber\": \"1\"', visible at init and in lookup",
                "'\"other\": 1', visible at init"})
    void certNumberColumnIsInLookupOnlyWhenAskedFor(String params, String expected) {
        // The CSV parameter text is placed inside open.params through formatted.
        String transcript = Runner.run("""
                {"user": 1, "data": {"soefam_certificate": [{"id": 5, "certinfo": {"id": 50, "certnumber": "E1"}}]},
                 "open": {"plugin": "kd.sihc.soefam.formplugin.web.certificate.list.CertificateMgBatchF7ListPlugin",
                          "form": "soefam_certificate", "kind": "list", "params": {%s},
                          "columns": ["certinfo.certnumber"]}}
                """.formatted(params));
        // The line separator ends the match, so "visible at init" cannot match the longer "and in
        // lookup" text.
        assertTrue(transcript.contains("column certinfo.certnumber " + expected + System.lineSeparator()), transcript);
    }
}
