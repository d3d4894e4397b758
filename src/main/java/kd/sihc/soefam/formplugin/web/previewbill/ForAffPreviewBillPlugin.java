/*
 * Shows a print preview of the current bill inside the form's iframeap control. Before data
 * binding, it asks PrintTemplateExternalService for the default print template of the form's
 * entity and primary key. If none exists, it shows a tip telling the user where to set one up.
 * Otherwise it builds a download URL from the template's metaId and this bill's id, and loads it
 * into the iframe.
 */
package kd.sihc.soefam.formplugin.web.previewbill;

import com.google.common.collect.ImmutableList;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.IFrame;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soefam.business.application.external.PrintTemplateExternalService;

/**
 * description: 外事单据打印预览表单插件
 */
public final class ForAffPreviewBillPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(final EventObject eventObject) {
        super.beforeBindData(eventObject);
        final String entityId = this.getView().getEntityId();
        final Object pkId = this.getView().getModel().getDataEntity().getPkValue();
        final Map<String, Object> stringObjectMap = PrintTemplateExternalService.defaultPrintTemplate(entityId, pkId);
        // A null map means no template is configured, so the preview stays blank and only the tip
        // is shown.
        if (stringObjectMap == null) {
            this.getView().showTipNotification(ResManager.loadKDString("没有设置打印模板，请在“基础服务云>公共设置>打印配置>维护打印模板”中进行设置。", "PrintPreviewOrSelect_1", "sihc-soefam-formplugin"));
            return;
        }
        final Object printTemplateId = stringObjectMap.get("metaId");
        if (printTemplateId != null) {
            this.setPrintPreviewUrl(printTemplateId.toString());
        }
    }

    /**
     * 设置iframe地址，显示打印文件预览
     *
     * @param printTemplateId 打印模板id
     */
    private void setPrintPreviewUrl(final String printTemplateId) {
        final Long billId = this.getView().getModel().getDataEntity().getLong("id");
        final String downloadUrl = PrintTemplateExternalService.getDownloadUrl(printTemplateId, ImmutableList.of(billId));
        final IFrame iFrame = this.getControl("iframeap");
        // The URL is set only when the form layout actually contains an iframeap control.
        if (iFrame != null) {
            iFrame.setSrc(downloadUrl);
        }
    }
}
