/*
 * Looks up a form's print templates through PrintServiceHelper and returns the chosen one as a
 * one-entry map whose metaId key holds the template's primary key. It can also build a preview URL
 * for printing bills with a template. The static methods share no state, and only
 * defaultPrintTemplate reads the bill's org to choose between templates.
 */
package kd.sihc.soefam.business.application.external;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.print.PrintServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 打印模板外部服务：表单的打印模板与打印预览地址
 */
public final class PrintTemplateExternalService {

    private PrintTemplateExternalService() {
    }

    /**
     * 单据的默认打印模板：设为默认、且限定为单据组织（优先）或未限定组织的模板；没有时返回 null
     */
    public static Map<String, Object> defaultPrintTemplate(String entityId, Object pkId) {
        // A missing bill gives org 0, so only templates without an org restriction can then match.
        DynamicObject bill = new HRBaseServiceHelper(entityId).queryOne("org", pkId);
        long billOrgId = bill == null ? 0L : bill.getLong("org");
        // Among the default templates, sorting on "org is 0" puts false first, so a template tied
        // to the bill's org wins over an unrestricted one.
        return PrintServiceHelper.getTemplates(entityId).stream()
                .filter(template -> template.getBoolean("isdefault")
                        && (template.getLong("org") == 0L || template.getLong("org") == billOrgId))
                .min(Comparator.comparing(template -> template.getLong("org") == 0L))
                .map(PrintTemplateExternalService::toMap).orElse(null);
    }

    /**
     * 表单的第一个打印模板；没有时返回 null
     */
    public static Map<String, Object> getFirstPrintTemplate(String entityId) {
        return PrintServiceHelper.getTemplates(entityId).stream().findFirst()
                .map(PrintTemplateExternalService::toMap).orElse(null);
    }

    /**
     * 用打印模板打印单据的预览地址
     */
    public static String getDownloadUrl(String printTemplateId, List<Long> pkIds) {
        return PrintServiceHelper.getPreviewUrl(printTemplateId, pkIds);
    }

    private static Map<String, Object> toMap(DynamicObject template) {
        return Collections.singletonMap("metaId", template.getPkValue());
    }
}
