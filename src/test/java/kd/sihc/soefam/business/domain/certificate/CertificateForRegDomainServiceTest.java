package kd.sihc.soefam.business.domain.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Runner;

class CertificateForRegDomainServiceTest {

    /** A record form opened on its own, outside a layout, has no numbers to remove and reveals nothing. */
    @Test
    void recordFormWithoutLayoutStillShowsItsApplication() throws Exception {
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of("examples/foraffrec.json")));
        scenario.getJSONObject("open").remove("parent");
        String transcript = Runner.run(scenario.toJSONString());
        assertEquals("301", Runner.root().getModel().getValue("billid"));
        assertFalse(transcript.contains("forrecflex"), transcript);
    }
}
