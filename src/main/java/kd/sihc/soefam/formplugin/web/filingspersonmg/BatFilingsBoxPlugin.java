/*
 * Drives a batch-filing child form whose entryentity rows each reference a filing person. Rows are
 * first filled from the ids passed in the show parameter. The addline operation opens a picker of
 * persons not yet in the grid, and its choices come back through the close_addfiling callback,
 * where they are appended the same way. For the sihc_precheck operation, the permission check is
 * redirected to the filings operation of soefam_filpermanage over every row's person, and rows
 * that did not succeed are then dropped. The batch button refuses to open its tips while no row is
 * selected.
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

/**
 * @Description: 批量备案子页面 插件
 */
public final class BatFilingsBoxPlugin extends SoeAbstractFormPlugin implements FilPersonConstants, FilPersonManageConstants, TipsListener {

    /**
     * Fetched once when the class loads and shared by every instance of the form.
     */
    private static final FilPersonListFormService FIL_PERSON_LIST_FORM_SERVICE = ServiceFactory.getService(FilPersonListFormService.class);

    /**
     * 实现AbstractFormPlugin接口的注册事件方法
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button batch = this.getControl("batch");
        batch.addTipsListener(this);
    }

    /**
     * 实现AbstractFormPlugin接口的数据绑定前事件方法
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The opener supplies the id custom parameter as a list of person ids. The same service
        // call, with the current row count and 1, is reused when the picker returns.
        List<Long> ids = this.getView().getFormShowParameter().getCustomParam("id");
        int entryRowCount = getModel().getEntryRowCount("entryentity");
        FIL_PERSON_LIST_FORM_SERVICE.entryAssignmentForBat(this.getView(), ids, entryRowCount, 1);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        if ("deleteentry".equals(operate.getOperateKey())) {
            // When checkEntityRow returns true, the row deletion is cancelled and the grid keeps
            // its rows.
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
            // Ids already in the grid are excluded from the picker, so a person cannot be added
            // twice.
            List<Long> filingPerIds = entryEntity.stream().map(entry -> entry.getLong("filingper.id"))
                    .collect(Collectors.toList());
            QFilter filter = new QFilter("id", "not in", filingPerIds);
            // Besides that exclusion, the picker offers only persons matching both status values;
            // the second-filing plugin uses 0 and C instead.
            filter.and(new QFilter("effstatus", "=", "1"));
            filter.and(new QFilter("filingstatus", "=", "A"));
            ListShowParameter filingShowParam = FIL_PERSON_LIST_FORM_SERVICE.getFilingListShowParameter(new CloseCallBack(this, "close_addfiling"),
                    ResManager.loadKDString("未备案人员", "BatFilingsBoxPlugin_0", "sihc-soefam-formplugin"), filter);
            // The picker returns to closedCallBack under the close_addfiling action id.
            this.getView().showForm(filingShowParam);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("close_addfiling".equals(actionId)) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // Null return data adds nothing. Otherwise each selected primary key is cast to Long
            // and passed to the same loader used on bind.
            if (selectedRows != null) {
                List<Long> ids = selectedRows.stream().map(selectRow -> (Long) selectRow.getPrimaryKeyValue()).collect(Collectors.toList());
                int entryRowCount = getModel().getEntryRowCount("entryentity");
                FIL_PERSON_LIST_FORM_SERVICE.entryAssignmentForBat(this.getView(), ids, entryRowCount, 1);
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
            // Permission is checked against the filings operation of soefam_filpermanage rather
            // than this form's own entity. It uses the person id of every entry row, not only the
            // selected rows.
            eventArgs.setOperationKey("filings");
            eventArgs.setEntityNumber("soefam_filpermanage");
            DynamicObjectCollection dynObjColl = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            eventArgs.setIds(dynObjColl.stream().map(dynObj -> dynObj.getLong("filingper.id")).toArray());
        }
    }

    /**
     * 修改授权后的operationkey
     */
    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        // After authorization, the operation continues under the confirm key whatever key it
        // started with.
        preAfterDoOperationEventArgs.setOperationKey("confirm");
    }

    /**
     * 移除单据体中未成功的数据行
     */
    @Override
    public void doRemoveFailRow(OperationResult operationResult, AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.doRemoveFailRow(operationResult, afterDoOperationEventArgs);
        // The success primary keys go into a map that is used as a set; the merge function keeps
        // the first entry, so duplicate keys do not throw.
        Map<Object,Object> successIdMap = operationResult.getSuccessPkIds().stream().collect(Collectors.toMap((obj) -> obj,Function.identity(),(v1, v2) -> v1));
        DynamicObjectCollection dynamicObjectCollection = getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        // Rows whose person id is not among the success keys are removed; for example, rows for
        // persons 10, 11 and 12 with successes 10 and 12 leave only rows 10 and 12.
        dynamicObjectCollection.removeIf(nextObj -> !successIdMap.containsKey(nextObj.getDynamicObject("filingper").getLong("id")));
    }

    /**
     * 实现TipsListener接口的BeforeShowTips方法对控件进行显示前的设置
     */
    @Override
    public void beforeShowTips(BeforeShowTipsEvent beforeShowTipsEvent) {
        EntryGrid entryGrid = getView().getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        // With no row selected, a tip is shown and the tips popup is cancelled.
        if (selectRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "CertificateInRegPlugin_2", "sihc-soefam-formplugin"));
            beforeShowTipsEvent.setCancel(true);
        }
    }

    /**
     * 实现TipsListener接口的afterShowTips方法对控件显示后的设置
     */
    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

    }
}
