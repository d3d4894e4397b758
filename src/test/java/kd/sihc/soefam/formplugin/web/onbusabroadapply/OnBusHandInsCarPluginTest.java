/*
 * Checks the certificate card shown for one lend-out registration. The helper builds a scenario
 * with one certificate type, one certificate, lend record 801 for bill 501 and optional return
 * records, opens the card with regid 801 and returns the card's model. The handling state depends
 * on the registration state and on whether a return exists for the same certificate and bill.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import host.Runner;
import kd.bos.entity.datamodel.IDataModel;

class OnBusHandInsCarPluginTest {

    /**
     * registerState fills the lend record's state and returns is spliced raw into the
     * return-record array, so an empty string means no returns.
     */
    private static IDataModel card(String registerState, String returns) {
        Runner.run("""
                {"user": 1, "data": {"soefam_concerttype": [{"id": 1, "name": "因公护照"}],
                   "soefam_certificate": [{"id": 701, "concerttype": 1, "certinfo": {"id": 901, "certnumber": "P1234567"}}],
                   "soefam_certlentoutreg": [{"id": 801, "certificate": 701, "faid": 501, "registerstate": "%s", "lenddate": "2024-05-02"}],
                   "soefam_certreturnreg": [%s]},
                 "open": {"plugin": "kd.sihc.soefam.formplugin.web.onbusabroadapply.OnBusHandInsCarPlugin",
                          "form": "soefam_onbushandinscar", "params": {"regid": 801}}}
                """.formatted(registerState, returns));
        return Runner.root().getModel();
    }

    @Test
    void fillsTheCertificateAndItsHandlingState() {
        // State 1 plus a return for the same certificate and bill 501 shows the returned state.
        IDataModel model = card("1", "{\"id\": 851, \"certificate\": 701, \"faid\": 501, \"returndate\": \"2024-05-20\"}");
        assertEquals("因公护照", model.getValue("concerttype"));
        assertEquals("P1234567", model.getValue("certnumber"));
        assertEquals("已归还", model.getValue("handlestate"));
        // The same return recorded against bill 502 does not count, so the card shows the lent
        // state.
        assertEquals("已借出", card("1", "{\"id\": 851, \"certificate\": 701, \"faid\": 502, \"returndate\": \"2024-05-20\"}").getValue("handlestate"));
        // State 2 with no returns shows the terminated state and leaves the return date empty.
        model = card("2", "");
        assertEquals("已终止", model.getValue("handlestate"));
        assertNull(model.getValue("returndate"));
    }
}
