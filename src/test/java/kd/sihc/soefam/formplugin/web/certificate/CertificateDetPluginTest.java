/*
 * Replays certificatedet and checks the edit cache, the slide form, a vanished row and the filter.
 * The first edit stores fid 202 and this page's id in cache_soefam_editinfo and opens the slide
 * bill exactly once. The run ends with the no-longer-exists error, and unticking leaves both rows
 * shown.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Runner;
import host.Session;

class CertificateDetPluginTest {

    @Test
    void firstEditOfTheChosenRowShowsItInTheSlideFormAndAVanishedRowIsReported() throws Exception {
        String transcript = Runner.runFile("examples/certificatedet.json");
        assertEquals(202L, Session.appCache("cache_soefam_editinfo").get("fid"));
        assertEquals(Runner.root().getPageId(), Session.appCache("cache_soefam_editinfo").get("pageId"));
        // split with limit -1 keeps trailing empty pieces, so the count stays exact even if the
        // marker ends the transcript.
        assertEquals(1, transcript.split("client action showSlideBill", -1).length - 1, transcript);
        assertTrue(transcript.contains("[soefam_certificateser] value id = 202\n  [soefam_certificateser] value certnumber = \"E200\""), transcript);
        assertTrue(transcript.endsWith("error: 数据已不存在，请刷新页面。"), transcript);
        assertEquals(2, Runner.root().getModel().getEntryRowCount("entryentity"), "unticking shows every record again");
    }
}
