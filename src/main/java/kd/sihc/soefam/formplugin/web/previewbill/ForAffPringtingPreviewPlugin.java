/*
 * Loads a print preview into the iframeap control using custom parameters passed by the opening
 * page. The entity id comes from the entityId parameter and the printed record id from the id
 * parameter. When operateKey is audittableview, the template is the default one for the parent
 * page's bill; otherwise it is the entity's first template. Both paths hand the template map to
 * showTemplatePreview, which reads metaId and, if present, sets the iframe URL.
 */
package kd.sihc.soefam.formplugin.web.previewbill;

import com.google.common.collect.ImmutableList;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.IFrame;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soefam.business.application.external.PrintTemplateExternalService;

/**
 * description: 外事打印模板预览插件
 *
 */
public final class ForAffPringtingPreviewPlugin extends AbstractFormPlugin {


    @Override
    public void beforeBindData(final EventObject eventObject) {
        super.beforeBindData(eventObject);
        //  获取实体标识
        final String entityId = this.getView().getFormShowParameter().getCustomParam("entityId");

        // On this path the primary key used to pick the template comes from the parent view's
        // bill, while the record that is printed still comes from the id custom parameter.
        if (getView().getFormShowParameter().getCustomParam("operateKey").equals("audittableview")) {
            Object pkId = this.getView().getParentView().getModel().getDataEntity().getPkValue();
            // 取父页面单据对应的默认打印模板
            final Map<String, Object> stringObjectMap = PrintTemplateExternalService.defaultPrintTemplate(entityId, pkId);
            showTemplatePreview(stringObjectMap);
        } else {
            final Map<String, Object> stringObjectMapOne = PrintTemplateExternalService.getFirstPrintTemplate(entityId);
            showTemplatePreview(stringObjectMapOne);
        }
    }

    private void showTemplatePreview(Map<String, Object> stringObjectMap) {
        // A null map or a missing metaId leaves the iframe empty without any message to the user.
        if (stringObjectMap != null) {
            final Object printTemplateId = stringObjectMap.get("metaId");
            if (printTemplateId != null) {
                this.setPrintPreviewUrl(printTemplateId.toString());
            }
        }
    }

    /**
     * 设置iframe地址，显示打印文件预览
     *
     * @param printTemplateId 打印模板id
     */
    private void setPrintPreviewUrl(final String printTemplateId) {
        final Long billId = this.getView().getFormShowParameter().getCustomParam("id");
        final String downloadUrl = PrintTemplateExternalService.getDownloadUrl(printTemplateId, ImmutableList.of(billId));
        final IFrame iFrame = this.getControl("iframeap");
        iFrame.setSrc(downloadUrl);
    }

}
