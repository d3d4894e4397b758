/*
 * Runs the reminder-record scenario once through the host runner and checks the returned
 * transcript. The checks cover the history timeline, the preview form opened from a node, the card
 * panels toggled in a row, a custom event that records nothing, the reload after fid changes and
 * the final hyperlink click.
 */
package kd.sihc.soefam.formplugin.web.remind;

import static kd.sihc.soefam.formplugin.web.remind.MesReminderPluginTest.example;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import host.Runner;

class MesReminderRecordPluginTest {

    @Test
    void historyShowsOneNodePerBatchNewestFirstPreviewsAndRefreshesOnSlide() throws IOException {
        // Every assertion searches this one transcript, and passing t as the failure message
        // prints the whole transcript when a check fails.
        String t = Runner.run(example("reminder-record.json").toJSONString());
        // There are two nodes, with the later-dated one first. Each node carries the status and
        // colour of every channel of its batch, so a batch sent by mail and SMS still gives only
        // one node.
        assertTrue(t.contains("timelineap: 2 nodes\n"
                + "  [soefam_announcement] timelineap:   2024-06-01 15:30 (#212121) 证照归还提醒 (#212121) | 发送人：赵秘书 (#212121) [系统消息：发送中 (#FFA500)] [finish, default]\n"
                + "  [soefam_announcement] timelineap:   2024-05-01 09:00 (#212121) 证照领取提醒 (#212121) | 发送人：王管理 (#212121) "
                + "[邮件：发送成功 (#18BC71), 短信：发送失败 (#FD6C6A)] [finish, default]"), t);
        // The preview opens inside flexpanelap3 and gets both the batch id and the business object
        // id of the chosen node as parameters.
        assertTrue(t.contains("shows form soefam_msgrecordpreview (InContainer in flexpanelap3, ADDNEW) caption \"通知记录\" params {msgBatchId=7001, bizObj=501}"), t);
        // Row 1 swaps its card panels: the inner panel is hidden and the outer one is shown.
        assertTrue(t.contains("row 1 hides cardentryflexpanelap5\n  [soefam_announcement] entryentity: row 1 shows cardentryflexpanelapout"), t);
        // The custom event is followed at once by the next "== " line, so nothing was recorded for
        // it.
        assertTrue(t.contains("{\"custom\":\"other\",\"in\":\"soefam_announcement\"}\n== "), t);
        // After fid becomes 502, the slide bill is hidden and the entry is rebuilt as a single row
        // for object 502 and batch 7003, so the timeline drops to one node.
        assertTrue(t.contains("fid = 502\n  client action showSlideBill {formId=\"soefam_announcement\", show=\"false\"}\n"
                + "  [soefam_announcement] new row entryentity[0]\n  [soefam_announcement] value entryentity[0].bizobj = 502\n"
                + "  [soefam_announcement] value entryentity[0].msgbatchid = 7003\n  [soefam_announcement] timelineap: 1 nodes"), t);
        // The hyperlink click on remindercount in row 2 must be the last thing the transcript
        // records.
        assertTrue(t.endsWith("{\"hyperlink\":\"remindercount\",\"row\":2}"), t);
    }
}
