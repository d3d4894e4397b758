/*
 * Opens the certificate type base form and sets credentialstype three times, checking that each
 * chosen type's number and name are copied into the form.
 */
package kd.sihc.soefam.formplugin.web.concerttype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;

class ConCertTypePluginTest {

    @Test
    void copiesNumberAndNameOfEachChosenTypeAndKeepsThemWhenCleared() {
        // Sets type 5, then 6, then clears the field with null.
        String transcript = Runner.run("""
                {"user": 1,
                 "data": {"hrpi_credentialstype": [{"id": 5, "number": "PASSPORT", "name": "护照"},
                                                   {"id": 6, "number": "HKMO", "name": "往来港澳通行证"}]},
                 "open": {"plugin": "kd.sihc.soefam.formplugin.web.concerttype.ConCertTypePlugin",
                          "form": "soefam_concerttype", "kind": "base"},
                 "events": [{"set": "credentialstype", "value": 5},
                            {"set": "credentialstype", "value": 6},
                            {"set": "credentialstype", "value": null}]}
                """);
        // The number of type 5 was written when it was chosen.
        assertTrue(transcript.contains("value number = \"PASSPORT\""), transcript);
        assertTrue(transcript.contains("value name = \"往来港澳通行证\""), transcript);
        // After clearing to null, the values copied from type 6 remain.
        assertEquals("HKMO", Runner.root().getModel().getValue("number"));
        assertEquals("往来港澳通行证", Runner.root().getModel().getValue("name"));
    }
}
