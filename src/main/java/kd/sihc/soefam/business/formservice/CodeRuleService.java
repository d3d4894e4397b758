/*
 * Hands out document numbers per entity. generateNumber first reuses the lowest recycled number in
 * number order, removing it so that it is not given out again. Otherwise it increments the rule's
 * serial, saves it, and formats the number as prefix plus zero-padded serial. recycleNumber
 * returns an unused number to the recycle entity and skips numbers already there.
 */
package kd.sihc.soefam.business.formservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 编码规则服务：按实体的编码规则（前缀、流水号位数、当前流水号）生成单据编号，回收的编号优先再用
 */
public final class CodeRuleService {

    private static final HRBaseServiceHelper RULE_HELPER = new HRBaseServiceHelper("bos_coderule");
    private static final HRBaseServiceHelper RECYCLE_HELPER = new HRBaseServiceHelper("bos_coderule_recycle");

    private CodeRuleService() {
    }

    /**
     * 生成实体的下一个编号；实体没有编码规则时返回 null
     */
    public static String generateNumber(String entityId) {
        QFilter[] byEntity = {new QFilter("entity", QCP.equals, entityId)};
        // Sorted by number, so the lowest recycled value in string order is reused first.
        DynamicObject[] recycled = RECYCLE_HELPER.query("id,number", byEntity, "number");
        if (recycled.length > 0) {
            // The recycled entry is deleted before the number is returned, so a second call does
            // not hand it out again.
            RECYCLE_HELPER.deleteByFilter(new QFilter[] {new QFilter("id", QCP.equals, recycled[0].getLong("id"))});
            return recycled[0].getString("number");
        }
        DynamicObject rule = RULE_HELPER.queryOne("id,prefix,length,serial", byEntity);
        if (rule == null) {
            return null;
        }
        // Example: prefix "FA", length 5 and stored serial 41 save serial 42 and return "FA00042";
        // a length of 0 or less pads to width 1; a serial longer than the width is not cut, so
        // length 2 with serial 123 gives "FA123".
        long serial = rule.getLong("serial") + 1;
        rule.set("serial", serial);
        RULE_HELPER.saveOne(rule);
        return rule.getString("prefix") + String.format("%0" + Math.max(1, rule.getInt("length")) + "d", serial);
    }

    /**
     * 回收未被单据使用的编号
     */
    public static void recycleNumber(String entityId, String number) {
        // Null or empty numbers are ignored.
        if (HRStringUtils.isEmpty(number)) {
            return;
        }
        QFilter[] filters = {new QFilter("entity", QCP.equals, entityId), new QFilter("number", QCP.equals, number)};
        // The existence check keeps the same number from being stored twice for an entity.
        if (!RECYCLE_HELPER.isExists(filters)) {
            DynamicObject recycled = RECYCLE_HELPER.generateEmptyDynamicObject();
            recycled.set("entity", entityId);
            recycled.set("number", number);
            RECYCLE_HELPER.saveOne(recycled);
        }
    }
}
