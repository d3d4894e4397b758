// Stand-in for the base-service library's base class of form plugins (kd.sihc.soebs.business.form)
// with its pre-check: after the operation sihc_precheck, the plugin names in beforeCheckAuthor the
// permission item, entity and rows; the user's permission is checked on each row;
// updateOperationResult and doRemoveFailRow see the result, whose error infos are the failures
// shown; preAfterDoOperation names the operation that then runs, unless no row passed. On a
// message form, choosing a template fills the form from it.
package kd.sihc.soebs.business.form;

import java.util.ArrayList;
import java.util.List;

import host.Session;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soebs.business.formservice.MsgTemplateFormService;

public abstract class SoeAbstractFormPlugin extends HRDynamicFormBasePlugin {

    public static final String PRE_CHECK = "sihc_precheck";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (PRE_CHECK.equals(args.getOperateKey()) && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            preCheck(args);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        if ("msgtemplate".equals(args.getProperty().getName())) {
            MsgTemplateFormService.setTemplateValue(getView());
        }
    }

    private void preCheck(AfterDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        BeforeCheckAuthorEventArgs check = new BeforeCheckAuthorEventArgs(operate);
        beforeCheckAuthor(check);
        OperationResult result = new OperationResult();
        List<IOperateInfo> errors = new ArrayList<>();
        Object[] ids = check.getIds() == null ? new Object[0] : check.getIds();
        for (Object id : ids) {
            if (Session.allowed(check.getEntityNumber(), check.getOperationKey(), id)) {
                result.getSuccessPkIds().add(id);
            } else {
                errors.add(new OperateInfo(id, "无“" + check.getOperationKey() + "”的操作权限。"));
            }
        }
        boolean allowed = ids.length > 0 || Session.allowed(check.getEntityNumber(), check.getOperationKey(), null);
        if (!allowed) {
            errors.add(new OperateInfo(null, "无“" + check.getOperationKey() + "”的操作权限。"));
        }
        result.setBillCount(ids.length);
        result.setAllErrorInfo(errors);
        result.setSuccess(errors.isEmpty());
        updateOperationResult(result, check.getOperationKey());
        doRemoveFailRow(result, args);
        if (result.getMessage() != null) {
            getView().showTipNotification(result.getMessage());
        }
        PreAfterDoOperationEventArgs next = new PreAfterDoOperationEventArgs();
        preAfterDoOperation(next);
        if (!allowed || (ids.length > 0 && result.getSuccessPkIds().isEmpty())) {
            getView().showErrorNotification(result.getAllErrorInfo().get(0).getMessage());
            return;
        }
        if (!result.getAllErrorInfo().isEmpty() && next.isShowPartFailReason()) {
            result.getAllErrorInfo().forEach(e -> getView().showTipNotification(e.getPkValue() + " " + e.getMessage()));
        }
        if (next.getOperationKey() != null) {
            ((FormView) getView()).invokeOperation(next.getOperationKey(), operate.getOption());
        }
    }

    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs args) {
    }

    public void updateOperationResult(OperationResult result, String operationKey) {
    }

    public void doRemoveFailRow(OperationResult result, AfterDoOperationEventArgs args) {
    }

    public void preAfterDoOperation(PreAfterDoOperationEventArgs args) {
    }
}
