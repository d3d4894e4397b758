/*
 * Drives the second batch child form, which follows the same flow as the first-filing form but
 * with different constants. Rows are loaded and added with 0 as the service's last argument, the
 * picker offers persons with effstatus 0 and filingstatus C, and precheck authorization targets
 * the secfilings operation. Rows come from the id parameter on load, and addline opens a picker
 * whose choices return through close_addfiling. sihc_precheck authorizes over every row's person,
 * and rows absent from the operation's success keys are removed afterwards. The batch button's
 * tips are blocked while no row is selected.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soefam.business.formservice.FilPersonListFormService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.filingsperson.FilPersonConstants;
import kd.sihc.soefam.common.constants.filingspersonmg.FilPersonManageConstants;

public final class BatSecFilingsBoxPlugin extends SoeAbstractFormPlugin implements FilPersonConstants, FilPersonManageConstants, TipsListener {

    /**
     * Loaded once per class from ServiceFactory and shared by every open form.
     */
    private static final FilPersonListFormService FIL_PERSON_LIST_FORM_SERVICE = ServiceFactory.getService(FilPersonListFormService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button batch = this.getControl("batch");
        // Registering this plugin as the tips listener routes the batch button's popup through
        // beforeShowTips.
        batch.addTipsListener(this);

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Person ids for the initial rows come from the opener's id custom parameter.
        List<Long> ids = this.getView().getFormShowParameter().getCustomParam("id");
        int entryRowCount = getModel().getEntryRowCount("entryentity");
        FIL_PERSON_LIST_FORM_SERVICE.entryAssignmentForBat(this.getView(), ids, entryRowCount, 0);
    }

    /**
     * 删除分录前校验分录行，校验不通过时取消操作
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        if ("deleteentry".equals(operate.getOperateKey())) {
            // A true result from checkEntityRow means the deletion must not run.
            boolean noRowSelected = FIL_PERSON_LIST_FORM_SERVICE.checkEntityRow(this.getView(), "entryentity");
            if (noRowSelected) {
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("addline".equals(operateKey)) {
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
            // Person ids already present are collected so the picker hides them and no person
            // appears twice.
            List<Long> filingPerIds = entryEntity.stream().map(entry -> entry.getLong("filingper.id"))
                    .collect(Collectors.toList());

            QFilter filter = new QFilter("id", "not in", filingPerIds);
            filter.and(new QFilter("effstatus", "=", "0"));
            filter.and(new QFilter("filingstatus", "=", "C"));
            // Closing the picker returns control to closedCallBack with the action id
            // close_addfiling.
            ListShowParameter filingShowParam = FIL_PERSON_LIST_FORM_SERVICE.getFilingListShowParameter(new CloseCallBack(this, "close_addfiling"),
                    ResManager.loadKDString("待解除备案人员", "BatSecFilingsBoxPlugin_0", "sihc-soefam-formplugin"), filter);
            this.getView().showForm(filingShowParam);

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("close_addfiling".equals(actionId)) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // No rows are appended when the return data is null. Otherwise each selected key is
            // cast to Long and passed, with the current row count, to the same loader used on
            // bind.
            if (selectedRows != null) {
                List<Long> ids = selectedRows.stream().map(selectRow -> (Long) selectRow.getPrimaryKeyValue()).collect(Collectors.toList());
                int entryRowCount = getModel().getEntryRowCount("entryentity");
                FIL_PERSON_LIST_FORM_SERVICE.entryAssignmentForBat(this.getView(), ids, entryRowCount, 0);
            }

        }
    }

    /**
     * 设置预校验权限
     */
    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        if ("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
            // Here the precheck verifies the secfilings permission, not filings.
            eventArgs.setOperationKey("secfilings");
            // 实体标识(标识为校验主体所对应的实体,不是指服务端插件所对应的实体)
            eventArgs.setEntityNumber("soefam_filpermanage");
            // 需要被校验的数据包
            DynamicObjectCollection dynObjColl = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // 实体dynamicobject集合赋值id集合
            eventArgs.setIds(dynObjColl.stream().map(dynObj -> dynObj.getLong("filingper.id")).toArray());
        }
    }

    /**
     * 修改授权后的operationkey
     */
    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        // Whatever key the operation began with, the rest of its handling runs as confirm.
        preAfterDoOperationEventArgs.setOperationKey("confirm");
    }

    @Override
    public void doRemoveFailRow(OperationResult operationResult, AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.doRemoveFailRow(operationResult, afterDoOperationEventArgs);
        // Success keys become map keys for lookup; a duplicate keeps the first value instead of
        // throwing IllegalStateException.
        Map<Object,Object> successIdMap = operationResult.getSuccessPkIds().stream().collect(Collectors.toMap((obj) -> obj,Function.identity(),(v1, v2) -> v1));
        DynamicObjectCollection dynamicObjectCollection = getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        // Each row survives only if its filingper id is a success key; for example, with rows for
        // persons 5 and 6 and only 6 succeeding, row 5 is dropped.
        dynamicObjectCollection.removeIf(nextObj -> !successIdMap.containsKey(nextObj.getDynamicObject("filingper").getLong("id")));
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent beforeShowTipsEvent) {
        EntryGrid entryGrid = getView().getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        // An empty selection shows a tip and cancels the popup, so the batch action needs at least
        // one selected row.
        if (selectRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "CertificateInRegPlugin_2", "sihc-soefam-formplugin"));
            beforeShowTipsEvent.setCancel(true);
        }
    }

    /**
     * 实现TipsListener接口的afterShowTips方法对控件显示后的设置。
     */
    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

    }
}
