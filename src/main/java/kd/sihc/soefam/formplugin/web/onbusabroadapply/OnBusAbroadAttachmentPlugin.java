/*
 * Attachment form plugin for the abroad application. After a save, submit, submit-effect or
 * flow-chart-view operation, it hands the event arguments, the view and itself to
 * FAApplicationService.afterDoOperationFormHandle. The upload and attachment-mark callbacks and
 * registerListener only run the inherited default behaviour.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import java.util.EventObject;

import kd.bos.form.control.events.AttachmentMarkEvent;
import kd.bos.form.control.events.AttachmentMarkListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;

/**
 * @Description 出国（境）附件表单插件
 */
public final class OnBusAbroadAttachmentPlugin extends AbstractFormPlugin implements UploadListener, AttachmentMarkListener {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only these four operation keys reach the shared handler. Success is not checked here;
        // the handler gets the full event arguments, including the operation result.
        if ("save".equals(operateKey) || "submit".equals(operateKey)
                || "donothing_viewflowchart".equals(operateKey) || "submiteffect".equals(operateKey)) {
            FAApplicationService.afterDoOperationFormHandle(afterDoOperationEventArgs, getView(), this);
        }
    }

    @Override
    public void remove(UploadEvent evt) {
        UploadListener.super.remove(evt);
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
    }

    @Override
    public void mark(AttachmentMarkEvent evt) {
        AttachmentMarkListener.super.mark(evt);
    }
}
