/*
 * Tests the certificate reminder form, which checks its input, sends messages per person and
 * channel, and writes reminder records tied to the certificates. Scenarios are read from example
 * files with key order kept, edited as JSON and run; assertions cover the transcript, the form
 * caption and the reminder and message tables. A failed send rolls the whole transaction back, and
 * each reminder kind picks certificates only in its own statuses.
 */
package kd.sihc.soefam.formplugin.web.remind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import host.Database;
import host.Runner;
import kd.bos.dataentity.entity.DynamicObject;

class MesReminderPluginTest {

    /**
     * Feature.OrderedField keeps the file's key order, so a re-serialised scenario lists its data
     * and events in the same order.
     */
    static JSONObject example(String name) throws IOException {
        return JSON.parseObject(Files.readString(Path.of("examples", name)), Feature.OrderedField);
    }

    /**
     * Every stored reminder record, including any seeded by the scenario.
     */
    static List<DynamicObject> records() {
        return Database.load("soefam_reminderrecord");
    }

    /** The check scenario with other events: set the field to the value (repeated), then the pre-check. */
    private static String check(JSONObject scenario, String... fieldValues) {
        // fieldValues are name/value pairs, each turned in order into a set event; the pre-check
        // always comes last.
        JSONArray events = new JSONArray();
        for (int i = 0; i < fieldValues.length; i += 2) {
            events.add(new JSONObject().fluentPut("set", fieldValues[i]).fluentPut("value", fieldValues[i + 1]));
        }
        events.add(new JSONObject().fluentPut("op", "sihc_precheck"));
        // Replaces whatever events the scenario had.
        scenario.put("events", events);
        return Runner.run(scenario.toJSONString());
    }

    @Test
    void reminderFromTheListSendsOneMessagePerPersonAndRecordsTheBatch() throws IOException {
        String t = Runner.run(example("reminder-send.json").toJSONString());
        assertTrue(t.contains("lookup msgtemplate offers [\"领取提醒\"]"), t);
        assertTrue(t.contains("sent 邮件 to 张三 <zhangsan@corp.cn>: 证照领取提醒 / 张三，您好：您的护照、港澳通行证可以领取了。王管理（wang@corp.cn）"), t);
        assertTrue(t.contains("sent 系统消息 to 李四 <user 12>: 李四，请领取护照。"), t);
        // Four send lines: splitting on the send marker yields one more part than there are
        // matches.
        assertEquals(4, t.split("\n  sent ").length - 1, t);
        assertTrue(t.contains("\n  success: 操作成功。"), t);
        // Record 91 is seeded history, so the rest come from this run: six records over
        // certificates 601 to 603, one shared batch id, send status 2, sender 1, scene 2 and a
        // receiver set.
        List<DynamicObject> sent = records().stream().filter(r -> r.getLong("id") != 91L).collect(Collectors.toList());
        assertEquals(6, sent.size());
        assertEquals(Set.of(601L, 602L, 603L), sent.stream().map(r -> r.getLong("bizobj")).collect(Collectors.toSet()));
        assertEquals(1, sent.stream().map(r -> r.getLong("msgbatchid")).distinct().count());
        assertTrue(sent.stream().allMatch(r -> "2".equals(r.getString("sendstatus")) && r.getLong("sender") == 1L
                && r.getLong("pushscene") == 2L && r.getLong("receiver") != 0L));
        // the history of 601 shows the new batch first, beside the old failed one
        assertTrue(t.matches("(?s).*timelineap: 2 nodes\n[^\n]*证照领取提醒 \\(#212121\\) \\| 发送人：王管理 \\(#212121\\) \\[(邮件|系统消息)：发送成功.*"
                + "\n[^\n]*2024-03-01 10:00.*邮件：发送失败.*"), t);
    }

    @Test
    void preCheckRefusesEachMistakeAndAFailedSendRollsBack() throws IOException {
        // The check scenario runs several pre-checks in a row, each refused for one mistake,
        // before the last one fails while sending.
        String t = Runner.run(example("reminder-check.json").toJSONString());
        assertEquals("证照领取提醒", Runner.root().getFormShowParameter().getCaption());
        // Collects every tip and error line, trimmed, so the order of refusals can be compared.
        List<String> shown = Arrays.stream(t.split("\n")).filter(l -> l.contains("tip: ") || l.contains("error: ")).map(String::trim)
                .collect(Collectors.toList());
        // Three missing required fields and one over-long email subject cancel the pre-check four
        // times, and the fifth attempt fails in sending.
        assertEquals(List.of("tip: 请按要求填写“(邮件)的标题”。", "error: 邮件主题不能超过30个字符。", "tip: 请按要求填写“(短信)的正文”。",
                "tip: 请按要求填写“通知方式”。", "[soefam_certificate] error: 发送失败。"), shown);
        assertEquals(4, t.split("operation sihc_precheck cancelled").length - 1, t);
        // 602 is not permitted for this kind; 李四 has no phone, so nothing stays sent or recorded
        assertTrue(t.contains("sent 短信 to 张三 <13800000001>: 张三，请领取护照。\n"), t);
        assertTrue(t.contains("transaction rolled back"), t);
        assertTrue(records().isEmpty());
        assertTrue(Database.load("soebs_message").isEmpty());
    }

    @ParameterizedTest
    @CsvSource({"emailtemplate, 10000, 邮件模板内容不能超过10000个字符。", "smstemplate, 450, 短信模板内容限制在450个字符内。",
                "systemplate, 2000, 系统模板内容不能超过2000个字符。", "emailtheme, 30, 邮件主题不能超过30个字符。"})
    void contentLongerThanItsLimitIsRefused(String field, int limit, String message) throws IOException {
        // The subject is first set to a short value so only the field under test can exceed its
        // limit; limit + 1 characters are refused and exactly limit passes, e.g. 31 versus 30 for
        // the email subject.
        String t = check(example("reminder-check.json"), "emailtheme", "提醒", field, "字".repeat(limit + 1));
        assertTrue(t.contains("error: " + message) && t.contains("operation sihc_precheck cancelled"), t);
        t = check(example("reminder-check.json"), "emailtheme", "提醒", field, "字".repeat(limit));
        assertFalse(t.contains(message), t);
    }

    @Test
    void titleIsRequiredOnlyWhenTheTemplateSaysSo() throws IOException {
        // With thememustinput 0 a missing title is not refused and the email goes out.
        String t = check(example("reminder-check.json"), "thememustinput", "0", "sendchannel", "email");
        assertFalse(t.contains("的标题"), t);
        assertTrue(t.contains("sent 邮件 to 李四"), t);
    }

    @Test
    void noPermissionForTheKindSendsNothing() throws IOException {
        JSONObject scenario = example("reminder-check.json");
        // Denying recremain on certificates fails the pre-check on permission, so nothing is sent
        // or recorded.
        scenario.getJSONObject("perm").put("deny", new JSONObject().fluentPut("soefam_certificate", List.of("recremain")));
        String t = check(scenario, "emailtheme", "提醒");
        assertTrue(t.contains("error: 无“recremain”的操作权限。"), t);
        assertFalse(t.contains("operation send"), t);
        assertTrue(records().isEmpty());
    }

    @ParameterizedTest
    @CsvSource({"instoreremin, 1, 证照入库提醒, 801", "recremain, 2, 证照领取提醒, 802", "returnremain, 3, 证照归还提醒, 803 806",
                "repremain, 4, 证照补办提醒, 804", "outremain, 5, 证照出库提醒, 805"})
    void eachKindRemindsOnlyTheCertificatesInItsStatuses(String kind, long scene, String caption, String expected) throws IOException {
        JSONObject scenario = example("reminder-check.json");
        JSONObject data = scenario.getJSONObject("data");
        // Six certificates 801 to 806 get these stock/management status pairs and cert infos 901
        // to 906.
        String[][] statuses = {{"A", "A"}, {"B", "B"}, {"C", "C"}, {"B", "A"}, {"C", "A"}, {"B", "C"}};
        JSONArray certificates = new JSONArray();
        for (int i = 0; i < statuses.length; i++) {
            certificates.add(new JSONObject().fluentPut("id", 801 + i).fluentPut("filperson", 31).fluentPut("concerttype", 41)
                    .fluentPut("stockstatus", statuses[i][0]).fluentPut("managestatus", statuses[i][1]).fluentPut("certinfo", 901 + i));
        }
        data.put("soefam_certificate", certificates);
        // Only cert infos 904 and 906 are defined, with effective status 0 and 1.
        data.put("soefam_certinfo", JSON.parseArray("[{\"id\": 904, \"effectivestatus\": \"0\"}, {\"id\": 906, \"effectivestatus\": \"1\"}]"));
        // The template's use scene is set to the kind's scene number so each kind finds its
        // template.
        data.getJSONArray("soebs_msgtemplate").getJSONObject(0).put("usescene", scene);
        scenario.remove("perm");
        // Permissions are replaced by org 100 for every form, dropping any denial from the file.
        scenario.put("perm", JSON.parseObject("{\"orgs\": {\"*\": [100]}}"));
        // Opens the form for this kind with all six certificate ids.
        scenario.getJSONObject("open").getJSONObject("params").fluentPut("parameteroptype", kind).put("id", List.of(801, 802, 803, 804, 805, 806));
        String t = check(scenario, "emailtheme", "提醒", "sendchannel", "email");
        assertEquals(caption, Runner.root().getFormShowParameter().getCaption());
        assertTrue(t.contains("success: 操作成功。"), t);
        // The reminded certificate ids must equal the expected set, e.g. returnremain reaches 803
        // (C, C) and 806 (B, C).
        assertEquals(new TreeSet<>(Arrays.asList(expected.split(" "))),
                records().stream().map(r -> r.getString("bizobj")).collect(Collectors.toCollection(TreeSet::new)));
    }
}
