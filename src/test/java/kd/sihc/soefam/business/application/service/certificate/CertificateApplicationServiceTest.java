/*
 * Checks that getDateFormat returns the matching pattern for four date text styles and rejects
 * text in none of them.
 */
package kd.sihc.soefam.business.application.service.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class CertificateApplicationServiceTest {

    @ParameterizedTest
    @CsvSource({"2019.01.02, yyyy.MM.dd", "20190102, yyyyMMdd", "2019年01月02日, yyyy年MM月dd日", "2019/01/02, yyyy/MM/dd"})
    void recognisedDateTextsGetTheirFormat(String text, String format) {
        assertEquals(format, new CertificateApplicationService().getDateFormat(text));
    }

    @Test
    void unknownDateTextIsRefused() {
        // A month written in letters, as in "02 JAN 2019", must throw IllegalArgumentException
        // rather than return a format.
        assertThrows(IllegalArgumentException.class, () -> new CertificateApplicationService().getDateFormat("02 JAN 2019"));
    }
}
