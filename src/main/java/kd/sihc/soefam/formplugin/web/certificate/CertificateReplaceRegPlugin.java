/*
 * Runs a form for registering certificate replacements. A main tab lists the certificates to
 * replace in the grid "entryentity", and a second tab edits the replacement details of one row.
 * Rows are loaded when data binds and again after the add-line picker closes. Each row is
 * pre-filled from the employee's personal credential of the same type with the latest expiry that
 * has not passed. Clicking "newcertnumber" copies a row into the "*reg" fields and stores its
 * index in "currentrowindex", and a successful "okreg" copies the fields back. "preconfirm" leads
 * to "sihc_precheck", which checks authority against the certificates and then drops failed rows
 * from the grid.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soefam.business.domain.certificate.CertificateMgDomainService;
import kd.sihc.soefam.business.domain.certificate.CertificateRepRegDomainService;
import kd.sihc.soefam.business.formservice.CertificateserFormService;
import kd.sihc.soefam.business.formservice.FilPersonListFormService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;
import kd.sihc.soefam.common.enums.CertStockStatusEnum;

/**
 * 描述:<br>
 * 证照更换登记插件<br>
 *
 */
public final class CertificateReplaceRegPlugin extends SoeAbstractFormPlugin implements TabSelectListener, TipsListener {

    /**
     * Static fields, so one instance of each service is shared by every form instance of this
     * plugin.
     */
    private static final CertificateserFormService CERTIFICATESERFORMSERVICE = ServiceFactory.getService(CertificateserFormService.class);
    private static final CertificateRepRegDomainService CERTIFICATE_REP_REG_DOMAIN_SERVICE = CertificateRepRegDomainService.init();
    private static final FilPersonListFormService FIL_PERSON_LIST_FORM_SERVICE = ServiceFactory.getService(FilPersonListFormService.class);
    private static final CertificateMgDomainService CERTIFICATEMGDOMAINSERVICE = CertificateMgDomainService.init();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only "newcertnumber" and "cancelreg" are handled in click below; the other keys go only
        // to the superclass handler.
        addClickListeners("newcertnumber", "btnok", "cancelreg", "okreg", "batch");
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
        Button batch = this.getControl("batch");
        // The "batch" button's tips go through beforeShowTips, which stops them when no grid row
        // is selected.
        batch.addTipsListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        final AbstractOperate operate = (AbstractOperate) args.getSource();
        // Deleting entry rows is cancelled whenever the form service's check on "entryentity"
        // returns true.
        if ("deleteentry".equals(operate.getOperateKey())) {
            //校验分录行详情，是否存在
            boolean noRowSelected = FIL_PERSON_LIST_FORM_SERVICE.checkEntityRow(this.getView(), "entryentity");
            if (noRowSelected) {
                args.setCancel(true);
            }

        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        // Switches to the registration tab for the grid's current row.
        if ("newcertnumber".equals(key)) {
            this.getView().setVisible(Boolean.TRUE, "tabreplacereg", "flexprompt");
            Tab tab = this.getView().getControl("tabap");
            tab.activeTab("tabreplacereg");
            tabReplaceReg();
            // Disables the main tab while registering, so the user leaves only through "okreg" or
            // "cancelreg". Both paths call tabCutOne, and tabReplace enables the tab again.
            this.getView().setEnable(Boolean.FALSE, "tabreplace");
            int currentRowIndex = this.getView().getModel().getEntryCurrentRowIndex("entryentity");

            DynamicObject entryRow = this.getView().getModel().getEntryEntity("entryentity").get(currentRowIndex);
            String concerttype = entryRow.getDynamicObject("certificateentity").getLocaleString("concerttype.name").getLocaleValue();
            String concertTypeId = entryRow.getDynamicObject("certificateentity").getDynamicObject("concerttype").getString("id");
            // Keeps the row's certificate type id in the page cache under "cache_concert_type_id"
            // for later requests of this page.
            this.getPageCache().put(CertificateConstants.CACHE_CONCERT_TYPE_ID, concertTypeId);
            TabPage control = this.getView().getControl("tabreplacereg");
            // The registration tab is titled with the certificate type name of the row being
            // edited.
            control.setText(new LocaleString(concerttype));
            // Must run before the fields are made mandatory. It loads the row's values and records
            // the row index that setEntityModelValue writes back to.
            setCertModify(currentRowIndex);
            TextEdit certNumberRegTextEdit = this.getControl("certnumberreg");
            // Certificate number and expiry date are mandatory only while the registration tab is
            // open. The "cancelreg" branch below makes them optional again.
            certNumberRegTextEdit.setMustInput(true);
            DateEdit perValDateRegDateEdit = this.getControl("pervaldatereg");
            perValDateRegDateEdit.setMustInput(true);
        } else if ("cancelreg".equals(key)) {
            tabCutOne();
            TextEdit certNumberRegTextEdit = this.getControl("certnumberreg");
            certNumberRegTextEdit.setMustInput(false);
            DateEdit perValDateRegDateEdit = this.getControl("pervaldatereg");
            perValDateRegDateEdit.setMustInput(false);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        // Only a non-null, successful "okreg" result copies the registration fields back into the
        // row. A failed save leaves the user on the registration tab with the main tab still
        // disabled.
        if ("okreg".equals(key) && afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().setEnable(Boolean.TRUE, "tabreplace");
            setEntityModelValue();
            tabCutOne();
        } else if ("addline".equals(key)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // Ids of the certificates already in the grid. The "not in" filter hides them in the
            // picker, so one certificate cannot be added twice.
            List<Long> certificateIds = entryEntity.stream().map(entry -> entry.getLong("certificateentity.id")).collect(Collectors.toList());

            // 查询条件过滤
            QFilter filter = new QFilter("id", "not in", certificateIds);
            // The picker also lists only certificates whose "stockstatus" equals "B".
            filter.and(new QFilter("stockstatus", "=", CertStockStatusEnum.STATUS_IN.getKey()));

            ListShowParameter certificateShowParam = CERTIFICATESERFORMSERVICE.getCertificateListShowParameter(new CloseCallBack(this, "close_addcertifcate"), ResManager.loadKDString("待更换证照", "CertificateReplaceRegPlugin_2",
                "sihc-soefam-formplugin"), filter);
            // The picker gets the custom parameter "isShowCertNumber" = "1". Its result comes back
            // through closedCallBack under "close_addcertifcate".
            certificateShowParam.setCustomParam("isShowCertNumber", "1");
            this.getView().showForm(certificateShowParam);
        } else if ("preconfirm".equals(key)) {
            DynamicObjectCollection entry = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // Counts rows whose old certificate has "oldeffectivestatus" "1". For example, three
            // rows with statuses "1", "0", "1" give a count of 2, and the confirm box is shown.
            long count = entry.stream().filter(dyn -> "1".equals(dyn.getString("oldeffectivestatus"))).count();
            if (count > 0) {
                this.getView().showConfirm(ResManager.loadKDString("存在“生效中”的证照，点击“确定”将失效该证照，确定更换？", "CertificateReplaceRegPlugin_3", "sihc-soefam-formplugin"), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("CALLBACK_CONFIRM"));
            } else {
                // With no such rows, "sihc_precheck" runs at once without asking.
                this.getView().invokeOperation("sihc_precheck");
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer continues to "sihc_precheck". Cancel leaves the form unchanged.
        if ("CALLBACK_CONFIRM".equals(callBackId) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            this.getView().invokeOperation("sihc_precheck");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("close_addcertifcate".equals(actionId)) {
            // A null return means the picker closed without a selection, and nothing is loaded.
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (selectedRows != null) {
                List<Long> ids = selectedRows.stream().map(selectRow -> (Long) selectRow.getPrimaryKeyValue()).collect(Collectors.toList());
                // The picked primary keys are put on the form's show parameter as "idList".
                // entryAssignment then appends rows for the certificates the domain service
                // returns for this view.
                this.getView().getFormShowParameter().setCustomParam("idList", ids);
                // 数据加载到表格
                entryAssignment();
            }
        }
    }

    /**
     * Leaves the registration tab. It hides that tab and its prompt, activates the main tab and
     * restores the main toolbar.
     */
    private void tabCutOne() {
        this.getView().setVisible(Boolean.FALSE, "tabreplacereg", "flexprompt");
        Tab tab = this.getView().getControl("tabap");
        tab.activeTab("tabreplace");
        tabReplace();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Every load starts on the main tab, with the registration tab hidden and the grid filled
        // for this view.
        this.getView().setVisible(Boolean.FALSE, "tabreplacereg", "flexprompt");
        tabReplace();
        // 数据加载到表格
        entryAssignment();
        Label label = this.getControl("labconcerttype");
        String labName = ResManager.loadKDString("支持识别中华人民共和国往来港澳通行证、中华人民共和国往来台湾通行证、护照的文本内容，上传证照后将自动填充页面信息，支持格式：jpg/png/jpeg。", "CertificateSerPlugin_6",
            "sihc-soefam-formplugin");
        label.setText(labName);
        // Puts placeholder values in the two fields that click makes mandatory.
        setNotNull();
    }

    /**
     * Appends one row per certificate after the rows already in the grid. For example, with 2
     * existing rows and 3 certificates, 3 blank rows are created and filled at indexes 2, 3 and 4.
     */
    private void initContent(DynamicObject[] certificateArray, Map<Long, List<DynamicObject>> perCreInfoMap) {
        int num = this.getModel().getEntryRowCount("entryentity");
        // An empty array creates no rows and leaves the grid as it was.
        if (certificateArray.length != 0) {
            // 批量添加空白行
            this.getModel().batchCreateNewEntryRow("entryentity", certificateArray.length);
        }
        for (DynamicObject certificate : certificateArray) {
            Long employeeId = certificate.getLong("filperson.employee.id");
            // An employee with no credentials gives null here, and updateModelValue then fills
            // only the certificate fields.
            List<DynamicObject> perCres = perCreInfoMap.get(employeeId);
            // 遍历certificate为每一行设置值
            updateModelValue(certificate, num, perCres);
            num++;
        }
    }

    // 证照更换根据人员证件信息补全更换后的证照字段
    private void updateModelValue(DynamicObject certificate, int index, List<DynamicObject> perCres) {
        // The old-certificate fields come straight from the certificate. The new-certificate
        // fields are filled only if a matching credential is found below.
        this.getModel().setValue("certificateentity", certificate, index);
        this.getModel().setValue("filpermanage", certificate.get("filperson"), index);
        this.getModel().setValue("certnumber", certificate.getString("certinfo.certnumber"), index);
        this.getModel().setValue("newonfilenum", certificate.getString("onfilenum"), index);
        this.getModel().setValue("newstorageplace", certificate.getString("storageplace"), index);
        this.getModel().setValue("oldeffectivestatus", certificate.getString("certinfo.effectivestatus"), index);

        // Keeps only the credentials whose credential type number equals the one of the
        // certificate's type.
        if (perCres != null && !perCres.isEmpty()) {
            perCres = perCres.stream().filter(perCre -> certificate.getString("concerttype.credentialstype.number").equals(perCre.getString("credentialstype.number"))).collect(Collectors.toList());
        }

        if (perCres != null && !perCres.isEmpty()) {
            // Drops credentials whose expiry date has passed but keeps those with no expiry. The
            // rest are sorted latest expiry first, with no-expiry ones last. For example,
            // credentials expiring next year, in five years and never are ordered five-year,
            // next-year, never, and the five-year one fills the row.
            List<DynamicObject> perCreList = perCres.stream()
                .filter(e -> e.getDate("expirationdate") == null || !HRDateTimeUtils.isBeforeNow(e.getDate("expirationdate")))
                .sorted(Comparator.comparing(e -> e.getDate("expirationdate"), Comparator.nullsLast(Comparator.reverseOrder()))).collect(Collectors.toList());
            // If every credential has expired or none matches, the new-certificate fields stay
            // empty for manual entry.
            if (!perCreList.isEmpty()) {
                DynamicObject perCreDo = perCreList.get(0);
                this.getModel().setValue("newcertnumber", perCreDo.get("number"), index);
                this.getModel().setValue("signdate", perCreDo.get("issuedate"), index);
                this.getModel().setValue("pervaldate", perCreDo.getDate("expirationdate"), index);
                this.getModel().setValue("signorg", perCreDo.get("issuingauthor"), index);
                this.getModel().setValue("signplace", perCreDo.get("issuingplace"), index);
                this.getModel().setValue("faceimageentity", perCreDo.get("faceimage"), index);
            }
        }
    }

    private void setEntityModelValue() {
        // Reads the row index that setCertModify stored, so the values go back to the row that was
        // opened, not to whichever row now has focus.
        int currentRowIndex = (Integer) this.getModel().getValue("currentrowindex");
        // 证件编号
        this.getModel().setValue("newcertnumber", this.getModel().getValue("certnumberreg"), currentRowIndex);
        // 发证日期
        this.getModel().setValue("signdate", this.getModel().getValue("signdatereg"), currentRowIndex);
        // 有效日期
        this.getModel().setValue("pervaldate", this.getModel().getValue("pervaldatereg"), currentRowIndex);
        // 签发机关
        this.getModel().setValue("signorg", this.getModel().getValue("signorgreg"), currentRowIndex);
        // 签发地点
        this.getModel().setValue("signplace", this.getModel().getValue("signplacereg"), currentRowIndex);
        // 备注
        this.getModel().setValue("remarks", this.getModel().getValue("remarksreg"), currentRowIndex);
        // 人脸照片
        this.getModel().setValue("faceimageentity", this.getModel().getValue("faceimage"), currentRowIndex);

    }

    /**
     * Copies one grid row into the single-value "*reg" fields edited on the registration tab.
     * setEntityModelValue does the reverse.
     */
    private void setCertModify(int currentRowIndex) {
        // 证件编号
        this.getModel().setValue("certnumberreg", this.getModel().getValue("newcertnumber", currentRowIndex));
        // 发证日期
        this.getModel().setValue("signdatereg", this.getModel().getValue("signdate", currentRowIndex));
        // 有效日期
        this.getModel().setValue("pervaldatereg", this.getModel().getValue("pervaldate", currentRowIndex));
        // 签发机关
        this.getModel().setValue("signorgreg", this.getModel().getValue("signorg", currentRowIndex));
        // 签发地点
        this.getModel().setValue("signplacereg", this.getModel().getValue("signplace", currentRowIndex));
        // 备注
        this.getModel().setValue("remarksreg", this.getModel().getValue("remarks", currentRowIndex));
        // Stores the index in the model, where setEntityModelValue reads it after "okreg".
        this.getModel().setValue("currentrowindex", currentRowIndex);

        // 回填人脸照照片
        String imgPath = (String) this.getModel().getValue("faceimageentity", currentRowIndex);
        // A null or empty photo path is not copied. "faceimage" keeps the null that tabReplace
        // set.
        if (imgPath != null && !imgPath.equals("")) {
            // The "noChange" cache entry is "true" only while this write runs and is reset to
            // "false" right after. propertyChanged, which this write fires, passes every change to
            // OCRIdentify.
            this.getPageCache().put(CertificateConstants.CACHE_NO_CHANGE, "true");
            this.getModel().setValue("faceimage", imgPath);
            this.getPageCache().put(CertificateConstants.CACHE_NO_CHANGE, "false");
        }
    }

    /**
     * Runs at bind time. It sets the certificate number to "0" and the expiry date to the current
     * date, before either field is made mandatory.
     */
    private void setNotNull() {
        this.getModel().setValue("certnumberreg", "0");
        this.getModel().setValue("pervaldatereg", new Date());
    }

    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        // For "sihc_precheck", authority is checked as the "replace" operation on
        // "soefam_certificate", for the ids of the certificates in the grid.
        if ("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
            eventArgs.setOperationKey("replace");
            eventArgs.setEntityNumber("soefam_certificate");
            // 传入分录中证照的id用于权限校验
            DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
            eventArgs.setIds(entity.stream().map(obj -> obj.getLong("certificateentity.id")).toArray());
        }
    }

    /**
     * Applies to every operation, with no check of its key.
     */
    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        // 操作key替换成confirm
        preAfterDoOperationEventArgs.setOperationKey("confirm");
    }


    @Override
    public void doRemoveFailRow(OperationResult operationResult, AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.doRemoveFailRow(operationResult, afterDoOperationEventArgs);
        // After "sihc_precheck", the grid keeps only the rows whose certificate succeeded.
        if ("sihc_precheck".equals(afterDoOperationEventArgs.getOperateKey())) {
            // 存储成功的结果信息
            Map<Object, Object> successIdMap = operationResult.getSuccessPkIds().stream().collect(Collectors.toMap(obj -> obj, Function.identity(), (v1, v2) -> v1));
            // Rows are matched on "certificateentity.id". A row whose certificate id is not among
            // the successful keys is removed from the model.
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
            //移除未成功的分录数据
            dynamicObjectCollection.removeIf(nextObj -> !successIdMap.containsKey(nextObj.getDynamicObject("certificateentity").get("id")));
        }
    }


    @Override
    public void updateOperationResult(OperationResult operationResult, String operationKey) {

        // 多条数据时按错误信息中的主键修正操作结果
        super.updateOperationResult(operationResult, operationKey);
        // Runs for any bill count other than 1, including 0. It collects the primary key of every
        // error or validation entry. For example, 3 bills with 2 error entries pass 2 keys to the
        // domain service.
        if (operationResult != null && operationResult.getBillCount() != 1) {
            List<Object> pkValueList = Lists.newArrayListWithCapacity(operationResult.getBillCount());
            Optional.ofNullable(operationResult.getAllErrorOrValidateInfo()).ifPresent(errorValidate -> errorValidate.forEach(result -> {
                OperateInfo operateInfo = (OperateInfo) result;
                Object pkValue = operateInfo.getPkValue();
                pkValueList.add(pkValue);
            }));

            CERTIFICATEMGDOMAINSERVICE.updateOperationResult(operationResult, pkValueList.toArray());
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Keeps toolbar visibility in line with the tab the user picks.
        String tabKey = tabSelectEvent.getTabKey();
        if ("tabreplace".equals(tabKey)) {
            tabReplace();

        } else if ("tabreplacereg".equals(tabKey)) {
            tabReplaceReg();
        }
    }

    /**
     * Shows the batch and line toolbar, hides the registration buttons and labels, and enables the
     * main tab.
     */
    private void tabReplace() {
        this.getView().setVisible(Boolean.TRUE, "batch", "addline", "deleteline", "labreplace", "batchs", "labdeleteline",
            "btncancel", "btnok");
        this.getView().setVisible(Boolean.FALSE, "okreg", "cancelreg", "labconcerttype", "labinreg", "labinregt");
        this.getView().setEnable(Boolean.TRUE, "tabreplace");
        // Clears "faceimage", so a photo loaded for one row does not carry over to the next row
        // opened. The write also goes through propertyChanged.
        this.getModel().setValue("faceimage", null);
    }

    /**
     * Shows the registration buttons and labels and hides the main toolbar. Unlike tabReplace, it
     * does not enable the tab or clear the photo.
     */
    private void tabReplaceReg() {
        this.getView().setVisible(Boolean.FALSE, "batch", "addline", "deleteline", "labreplace", "batchs", "labdeleteline",
            "btncancel", "btnok");
        this.getView().setVisible(Boolean.TRUE, "okreg", "cancelreg", "labconcerttype", "labinreg", "labinregt");
    }


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Every property change on the form, including the internal writes to "faceimage", is
        // passed to OCRIdentify with the view.
        super.propertyChanged(args);
        //证照OCR识别
        CERTIFICATEMGDOMAINSERVICE.OCRIdentify(args, this.getView());
    }


    @Override
    public void beforeShowTips(BeforeShowTipsEvent beforeShowTipsEvent) {
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // Cancels the "batch" tips and shows a notification when no grid row is selected.
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "CertificateInRegPlugin_2",
                "sihc-soefam-formplugin"));
            beforeShowTipsEvent.setCancel(true);
        }
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
    }

    /**
     * 查询证照及对应员工的证件信息，并加载到分录
     */
    public void entryAssignment() {
        // Gets the certificates to load for this view from the domain service.
        DynamicObject[] certificateArray = CERTIFICATE_REP_REG_DOMAIN_SERVICE.getCertificateArray(this.getView());
        // One employee id per certificate, in array order; an employee appears more than once if
        // they hold several certificates.
        List<Long> employeeIdList = Arrays.stream(certificateArray).map(dy -> dy.getLong("filperson.employee.id")).collect(Collectors.toList());
        // Fetches the personal credentials of all these employees in one call, grouped by employee
        // id, for initContent to match per row.
        Map<Long, List<DynamicObject>> perCreMap = IEmployeeWrapperService.getInstance().queryEmployeePerCreById(employeeIdList, null);
        // 数据加载到表格内
        initContent(certificateArray, perCreMap);
    }
}
