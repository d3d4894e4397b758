/*
 * Backs the dialog where loan terms are chosen for certificates being registered as lent out.
 * entryAssignment fills the grid "entryentity" from the "idList" custom parameter, both when the
 * form binds and after the user picks more certificates through the addline list. Each row holds a
 * certificate, its holder and its latest foreign-affairs application. The sihc_precheck operation
 * is checked against the regterminloan right on soefam_certificate for the grid's certificates,
 * and rows it fails for are removed afterwards. A confirm carrying taskIds hands those ids back to
 * the parent form, and the relevancyapply button opens a lookup that rewrites the current row's
 * application.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soefam.business.domain.certificate.CertificateLendDomainService;
import kd.sihc.soefam.business.domain.certificate.CertificateMgDomainService;
import kd.sihc.soefam.business.domain.faapply.FaApplyDomainService;
import kd.sihc.soefam.business.formservice.CertificateserFormService;
import kd.sihc.soefam.business.formservice.FilPersonListFormService;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.enums.CertManageStatusEnum;

/**
 * @description: 登记借出证件-选择拟借期限服务端插件
 */

public final class CertloantermPlugin extends SoeAbstractFormPlugin implements RowClickEventListener, TipsListener {

    private static final CertificateserFormService CERTIFICATESERFORMSERVICE = ServiceFactory.getService(CertificateserFormService.class);
    private static final FilPersonListFormService FILPERSONLISTFORMSERVICE = ServiceFactory.getService(FilPersonListFormService.class);
    private static final CertificateQueryService CERTIFICATEQUERYSERVICE = new CertificateQueryService();
    private static final CertificateLendDomainService CERTIFICATELENDDOMAINSERVICE = new CertificateLendDomainService();
    private static final CertificateMgDomainService CERTIFICATEMGDOMAINSERVICE = CertificateMgDomainService.init();
    private static final FaApplyDomainService FAAPPLYDOMAINSERVICE = new FaApplyDomainService();
    /**
     * Callback id of the application lookup opened by showList and handled in closedCallBack.
     */
    private static final String CART_CERT_CLOSE = "CART_CERT_CLOSE";
    private static final Log LOG = LogFactory.getLog(CertloantermPlugin.class);

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        // Clicks on relevancyapply reach click(), and hover tips on batch go through
        // beforeShowTips so that an empty selection can be stopped.
        addItemClickListeners("advcontoolbarap");
        this.addClickListeners("relevancyapply", "batch");
        final Button batch = this.getControl("batch");
        batch.addTipsListener(this);
    }

    /**
     * 表单值绑定到模型之前事件
     *
     * @param eventObject
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Runs before the pageSource check, so the grid is filled whatever page opened the form;
        // the caller must have set the idList custom parameter.
        entryAssignment();
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // With pageSource "1" rows can be neither added nor deleted, so the grid keeps exactly the
        // certificates passed in.
        if ("1".equals(formShowParameter.getCustomParam("pageSource"))) {
            this.getView().setVisible(Boolean.FALSE, "addline", "deleteline");
        }
    }

    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        // Only the precheck is redirected: its permission is checked as the regterminloan
        // operation on soefam_certificate, against the ids of every certificate in the grid, not
        // just the selected rows.
        if ("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
            eventArgs.setOperationKey("regterminloan");
            eventArgs.setEntityNumber("soefam_certificate");
            DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
            List<Long> certificateIdList = entity.stream().map(obj -> obj.getLong("certificateentity.id"))
                    .collect(Collectors.toList());
            eventArgs.setIds(certificateIdList.toArray());
        }
    }

    @Override
    public void updateOperationResult(final OperationResult operationResult, final String operationKey) {
        super.updateOperationResult(operationResult, operationKey);
        // A single-bill result is left to the base class. For zero or several bills, the primary
        // key of every error or validation entry is collected and passed on, so a result without
        // errors sends an empty array.
        if (operationResult != null && operationResult.getBillCount() != 1) {

            final List<Object> pkValueList = Lists.newArrayListWithCapacity(operationResult.getBillCount());

            Optional.ofNullable(operationResult.getAllErrorOrValidateInfo())
                    .ifPresent(errorValidate -> errorValidate.forEach(result -> {
                        // Every entry is cast to OperateInfo, and a key reported twice is added
                        // twice.
                        final OperateInfo operateInfo = (OperateInfo) result;
                        final Object pkValue = operateInfo.getPkValue();
                        pkValueList.add(pkValue);
                    }));
            CERTIFICATEMGDOMAINSERVICE.updateOperationResult(operationResult, pkValueList.toArray());
        }
    }

    @Override
    public void doRemoveFailRow(final OperationResult operationResult, final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.doRemoveFailRow(operationResult, afterDoOperationEventArgs);
        // After the precheck, rows whose certificate id is not among the successful primary keys
        // are removed, leaving only the certificates that passed. For example, with rows for
        // certificates 1, 2 and 3 and success ids [1, 3], the row for 2 is dropped.
        if ("sihc_precheck".equals(afterDoOperationEventArgs.getOperateKey())) {
            // The map serves only as a lookup set; duplicate ids keep the first entry instead of
            // throwing.
            Map<Object, Object> successIdMap = operationResult.getSuccessPkIds().stream()
                    .collect(Collectors.toMap(obj -> obj, Function.identity(), (v1, v2) -> v1));
            DynamicObjectCollection dynamicObjectCollection = getModel().getDataEntity()
                    .getDynamicObjectCollection("entryentity");
            dynamicObjectCollection.removeIf(
                    nextObj -> !successIdMap.containsKey(nextObj.getDynamicObject("certificateentity").get("id")));
        }
    }

    @Override
    public void preAfterDoOperation(final PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        // The post-processing of every operation runs under the confirm key, whatever operation
        // was actually executed.
        preAfterDoOperationEventArgs.setOperationKey("confirm");
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final AbstractOperate operate = (AbstractOperate) args.getSource();
        // Row deletion is cancelled whenever checkEntityRow reports true for the grid.
        if ("deleteentry".equals(operate.getOperateKey())) {
            final boolean noRowSelected = FILPERSONLISTFORMSERVICE.checkEntityRow(this.getView(), "entryentity");
            if (noRowSelected) {
                args.setCancel(true);
            }
        }
        // Every operation gets the caller's pageSource as an option variable, and this happens
        // even when deleteentry was just cancelled above.
        operate.getOption().setVariableValue("pageSource", (String) this.getView().getFormShowParameter().getCustomParam("pageSource"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final String key = afterDoOperationEventArgs.getOperateKey();
        // Opens the certificate list limited to certificates not already in the grid whose
        // managestatus is "B". The selection comes back through closedCallBack under
        // close_addcertifcate.
        if ("addline".equals(key)) {
            final DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            final List<Long> certificateIds = entryEntity.stream().map(entry -> entry.getLong("certificateentity.id"))
                    .collect(Collectors.toList());
            QFilter filter = new QFilter("id", "not in", certificateIds);
            filter.and(new QFilter("managestatus", "=", CertManageStatusEnum.STATUS_TOLENTOUT.getKey()));
            final ListShowParameter certificateShowParam = CERTIFICATESERFORMSERVICE.getCertificateListShowParameter(
                    new CloseCallBack(this, "close_addcertifcate"),
                    ResManager.loadKDString("待借出证照", "CertloancheckPlugin_0", "sihc-soefam-formplugin")
                    , filter);
            certificateShowParam.setCustomParam("isShowCertNumber", "1");
            this.getView().showForm(certificateShowParam);
        } else if ("confirm".equals(key) && ((FormOperate) afterDoOperationEventArgs.getSource()).getOption().containsVariable("taskIds")) {
            List<Long> taskIds = JSON.parseArray(
                    ((FormOperate) afterDoOperationEventArgs.getSource()).getOption().getVariableValue("taskIds"), Long.class);
            this.getView().returnDataToParent(taskIds);
        }
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        final Control source = (Control) evt.getSource();
        final String key = source.getKey();
        // The current row is read before the key is checked; relevancyapply uses it to find whose
        // applications to list.
        final int index = this.getView().getModel().getEntryCurrentRowIndex("entryentity");
        if ("relevancyapply".equals(key)) {
            final Long pkValue = this.getView().getModel().getEntryEntity("entryentity").get(index)
                    .getDynamicObject("certificateentity").getLong("id");
            // A null result still opens the list, with an empty id list, so the user gets an empty
            // lookup instead of no dialog.
            DynamicObject[] dynamicObjects = CERTIFICATELENDDOMAINSERVICE.getFaidsByCertId(pkValue);
            if (null != dynamicObjects) {
                List<Long> faIds = Arrays.stream(dynamicObjects).map(dynamicObject -> {
                    return dynamicObject.getLong("faid");
                }).collect(Collectors.toList());
                showList("soefam_faapplication", faIds);
            } else {
                showList("soefam_faapplication", new ArrayList<>());
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        // Both branches act on the current row, so the application picked in the lookup lands on
        // the row whose relevancyapply was clicked, as long as the current row has not changed
        // meanwhile.
        final int index = this.getView().getModel().getEntryCurrentRowIndex("entryentity");
        if (CART_CERT_CLOSE.equals(actionId)) {
            // Only the first selected row is used, which matches the single-select list opened by
            // showList. The apply record looked up from it supplies faid, applyformtype and the
            // relevancyapply label for the row.
            if (closedCallBackEvent.getReturnData() != null && closedCallBackEvent.getReturnData() != "") {
                final ListSelectedRowCollection listSelectedRowCollection = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
                final Object primaryKeyValue = listSelectedRowCollection.get(0).getPrimaryKeyValue();
                final DynamicObject dynamicObject = FAAPPLYDOMAINSERVICE.getApplyformtype(primaryKeyValue);
                this.getView().getModel().setValue("faid", dynamicObject.get("id"), index);
                this.getView().getModel().setValue("applyformtype", dynamicObject.get("applyformtype"), index);
                this.getView().getModel().setValue("relevancyapply", FAAPPLYDOMAINSERVICE.applyFormTypeToString(dynamicObject.get("applyformtype")), index);

            }
        } else if ("close_addcertifcate".equals(actionId)) {
            // A null return, meaning the list was closed without a choice, leaves the grid
            // unchanged.
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (selectedRows != null) {
                final List<Long> ids = selectedRows.stream().map(selectRow -> (Long) selectRow.getPrimaryKeyValue())
                        .collect(Collectors.toList());
                // The selection replaces idList, so entryAssignment appends only the newly chosen
                // certificates after the existing rows. For example, ids [7, 9] are stored as a
                // list whose string form "[7, 9]" entryAssignment parses back.
                this.getView().getFormShowParameter().setCustomParam("idList", ids);
                entryAssignment();
            }
        }
    }

    /**
     * Opens a modal, single-select lookup of pageName through the bos_listf7 list form, sized 900
     * by 600 pixels and showing only records whose id is in faIds. The choice comes back to
     * closedCallBack under CART_CERT_CLOSE.
     */
    private void showList(final String pageName, List<Long> faIds) {
        final ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setMultiSelect(false);
        listShowParameter.setBillFormId(pageName);
        listShowParameter.setFormId("bos_listf7");
        listShowParameter.setCustomParam("faIds", faIds);
        listShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", faIds));
        final OpenStyle style = new OpenStyle();
        final StyleCss cssValue = new StyleCss();
        cssValue.setWidth("900px");
        cssValue.setHeight("600px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        listShowParameter.setOpenStyle(style);
        // Repeats the modal show type already set on style.
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setLookUp(true);
        listShowParameter.setHasRight(true);
        listShowParameter.setShowTitle(false);
        listShowParameter.setCaption(ResManager.loadKDString("外事申请", "CertreturnregPlugin_0",
                "sihc-soefam-formplugin"));
        listShowParameter.setCloseCallBack(new CloseCallBack(this, CART_CERT_CLOSE));
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent beforeShowTipsEvent) {
        // Tips on the batch button are blocked when no grid row is selected, and a notification
        // asks the user to select data instead.
        final EntryGrid entryGrid = this.getView().getControl("entryentity");
        final int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要执行的数据。", "CertificateInRegPlugin_2", "sihc-soefam-formplugin"));
            beforeShowTipsEvent.setCancel(true);
        }
    }

    /**
     * Nothing is done once tips are shown; the method exists to satisfy TipsListener.
     */
    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

    }


    /**
     * Appends one grid row per id in the idList custom parameter, after any rows already present,
     * which lets both the initial load and addline use it. Certificates are queried in holder sort
     * order, so rows follow that order and not the order of idList. Each row gets the certificate,
     * its certinfo and filperson. When the certificate has a latest application, the row also gets
     * that faid and its form type's display text in relevancyapply.
     */
    public void entryAssignment() {
        // The custom parameter must not be null, and its string form must be a JSON array of
        // longs.
        final List<Long> idList = JSON.parseArray(
                this.getView().getFormShowParameter().getCustomParam("idList").toString(), Long.class);
        //根据id集合查询证件表信息
        final List<String> propList = Arrays.asList("certinfo", "filperson", "concerttype", "recentfaid", "onfilenum");
        final String properties = String.join(",", propList);
        DynamicObject[] dynamicObjects = CERTIFICATEQUERYSERVICE.queryById(properties, idList, null,
                "filperson.cadrefile.rulesortnum asc,filperson.cadrefile.usersortnum asc,filperson.recpersontype.number asc,filperson.iregscopedate desc,filperson asc");

        //根据证件id集合查询最新外事申请id
        Map<Long, Long> newFaidsMap = CERTIFICATELENDDOMAINSERVICE.getNewFaidsByCertIds(idList);
        List<Long> faIds = new ArrayList<>(newFaidsMap.values());
        // Form types for all latest applications are fetched in one call instead of once per row.
        Map<Long, DynamicObject> applyFormTypeMap = FAAPPLYDOMAINSERVICE.getApplyformtypes(faIds);
        // Writing starts at the current row count, so existing rows are kept: with 2 rows and 3
        // ids, rows 2, 3 and 4 are filled.
        int rows = this.getModel().getEntryRowCount("entryentity");
        try {
            for (int index = 0; index < idList.size(); index++) {
                this.getModel().createNewEntryRow("entryentity");
                // dynamicObjects is indexed in step with idList, so fewer query results than ids
                // ends in an exception at the first missing index.
                this.getModel().setValue("certificateentity", dynamicObjects[index], rows);
                this.getModel().setValue("certinfo", dynamicObjects[index].getDynamicObject("certinfo"), rows);
                this.getModel().setValue("filpermanage", dynamicObjects[index].get("filperson"), rows);
                Long faId = newFaidsMap.get(dynamicObjects[index].getLong("id"));
                if (faId != null) {
                    this.getModel().setValue("faid", faId, rows);
                    // An faId that has no entry in applyFormTypeMap throws here and goes to the
                    // catch below.
                    Object applyFormType = applyFormTypeMap.get(faId).get("applyformtype");
                    String recentFaIdName = FAAPPLYDOMAINSERVICE.applyFormTypeToString(applyFormType);
                    this.getModel().setValue("relevancyapply", recentFaIdName, rows);
                }
                rows++;
            }
        } catch (Exception ex) {
            // On any failure the row being filled is deleted and the error is rethrown as a system
            // error; rows finished earlier in this call stay in the grid.
            LOG.error("CertloantermPlugin.entryAssignment error", ex);
            getModel().deleteEntryRow("entryentity", rows);
            throw new KDException(BosErrorCode.systemError, ex);
        }
    }

}
