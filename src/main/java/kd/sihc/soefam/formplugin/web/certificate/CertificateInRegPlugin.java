/*
 * Registers certificates into storage. Before binding, the plugin loads the certificates from the
 * domain service and looks up each holder's employee credentials. It then appends one entry row
 * per certificate, preferring a matching unexpired employee credential over the certificate's own
 * data. Clicking a row's certnumber switches to a registration tab: setCertModify copies that row
 * into the *reg fields and saves the row index in currentrowindex. A successful okreg copies those
 * fields back to that row and returns to the storage tab. The addline operation opens a list of
 * unstored certificates, and its close callback refills the entry. The sihc_precheck hooks check
 * authority as regstore on soefam_certificate and remove rows that failed.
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
import kd.sihc.soefam.business.domain.certificate.CertificateInRegDomainService;
import kd.sihc.soefam.business.domain.certificate.CertificateMgDomainService;
import kd.sihc.soefam.business.formservice.CertificateserFormService;
import kd.sihc.soefam.business.formservice.FilPersonListFormService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;
import kd.sihc.soefam.common.enums.CertStockStatusEnum;

/**
 * 证照管理-证照入库登记插件
 */
public final class CertificateInRegPlugin extends SoeAbstractFormPlugin implements TabSelectListener, TipsListener {

    /**
     * These service instances are created once when the class loads and are shared by every
     * instance of this plugin.
     */
    private static final CertificateserFormService CERTIFICATESERFORMSERVICE = ServiceFactory.getService(CertificateserFormService.class);
    private static final CertificateInRegDomainService CERTIFICATEINREGDOMAINSERVICE =CertificateInRegDomainService.init();
    private static final CertificateMgDomainService CERTIFICATEMGDOMAINSERVICE = CertificateMgDomainService.init();
    private static final FilPersonListFormService FIL_PERSON_LIST_FORM_SERVICE = ServiceFactory.getService(FilPersonListFormService.class);

    /**
     * 注册监听事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Of these keys, click itself handles only certnumber and cancelreg; all other clicks go
        // only to super.click.
        this.addClickListeners("certnumber", "btnok", "cancelreg", "okreg","batch" ,"flexpanelap42");
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
        Button batch = this.getControl("batch");
        // The tips listener on batch lets beforeShowTips cancel the batch tips when no entry row
        // is selected.
        batch.addTipsListener(this);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 编辑证件号码操作
        String key = ((Control) evt.getSource()).getKey();
        // Shows and activates the registration tab and disables the storage tab. The storage tab
        // is enabled again only by a successful okreg or by cancelreg, through tabInStorage.
        if ("certnumber".equals(key)){
            this.getView().setVisible(Boolean.TRUE,"tabinreg","flexprompt");
            Tab tab = this.getView().getControl("tabap");
            tab.activeTab("tabinreg");
            this.getView().setEnable(Boolean.FALSE,"tabinstorage");
            tabInReg();
            // The row being edited is the entry's current row. Its certificate's concert type id
            // is cached under cache_concert_type_id, and the type's localized name becomes the
            // registration tab's title.
            int currentRowIndex =getView().getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject entryRow = getView().getModel().getEntryEntity("entryentity").get(currentRowIndex);
            DynamicObject obj = entryRow.getDynamicObject("certificateentity");
            String concerttype =obj.getLocaleString("concerttype.name").getLocaleValue();
            String concertTypeId = obj.getDynamicObject("concerttype").getString("id");
            this.getPageCache().put(CertificateConstants.CACHE_CONCERT_TYPE_ID,concertTypeId);
            TabPage control = getView().getControl("tabinreg");
            control.setText(new LocaleString(concerttype));
            // Copies the row into the reg fields and records the row index, which
            // setEntityModelValue reads back after okreg.
            setCertModify(currentRowIndex);
            TextEdit certNumberRegTextEdit = this.getControl("certnumberreg");
            // The reg fields are required only while a row is being edited; cancelreg clears the
            // flags again.
            certNumberRegTextEdit.setMustInput(true);
            DateEdit perValDateRegDateEdit = this.getControl("pervaldatereg");
            perValDateRegDateEdit.setMustInput(true);
            //取消编辑操作
        }else if("cancelreg".equals(key)){
            // Cancelling returns to the storage tab without copying the reg fields back, so the
            // row keeps its earlier values.
            tabCutOne();
            TextEdit certNumberRegTextEdit = this.getControl("certnumberreg");
            certNumberRegTextEdit.setMustInput(false);
            DateEdit perValDateRegDateEdit = this.getControl("pervaldatereg");
            perValDateRegDateEdit.setMustInput(false);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperation) {
        super.afterDoOperation(afterDoOperation);
        String key = afterDoOperation.getOperateKey();
        // The edited values are copied back only when okreg succeeds; on failure the registration
        // tab stays open and the storage tab stays disabled.
        if ("okreg".equals(key)) {
            if (afterDoOperation.getOperationResult() != null && afterDoOperation.getOperationResult().isSuccess()) {
                this.getView().setEnable(Boolean.TRUE, "tabinstorage");
                // This must run before tabCutOne, because tabInStorage clears faceimage, which
                // setEntityModelValue copies into the row's faceimageentity.
                setEntityModelValue();
                tabCutOne();
            }
        } else if ("addline".equals(key)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // The list excludes certificates already in the entry and shows only stockstatus A.
            // For example, if the rows hold certificates 5 and 9, only status A certificates other
            // than 5 and 9 are offered.
            List<Long> certificateIds = entryEntity.stream().map(entry -> entry.getLong("certificateentity.id")).collect(Collectors.toList());
            QFilter filter = new QFilter("id", "not in", certificateIds);
            filter.and(new QFilter("stockstatus", "=", CertStockStatusEnum.STATUS_NOTIN.getKey()));
            // 证照基础
            ListShowParameter certificateShowParam = CERTIFICATESERFORMSERVICE.getCertificateListShowParameter(new CloseCallBack(this,"close_addcertifcate"),ResManager.loadKDString("未入库证照","CertificateInRegPlugin_3","sihc-soefam-formplugin"),filter);
            this.getView().showForm(certificateShowParam);
        }
    }

    /**
     * 打开选择证照页面回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("close_addcertifcate".equals(actionId)) {
            // A null result means the list closed without a selection, and the entry is left
            // unchanged.
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (selectedRows != null) {
                List<Long> ids = selectedRows.stream().map(selectRow -> (Long) selectRow.getPrimaryKeyValue()).collect(Collectors.toList());
                // The selected ids replace any earlier idList in the form's custom params.
                // entryAssignment then appends rows after the existing ones.
                this.getView().getFormShowParameter().setCustomParam("idList",ids);
                entryAssignment();
            }
        }
    }

    // 切换Tab页1引致操作
    private void tabCutOne(){
        // Leaves registration mode: hides the registration tab and the prompt panel, then restores
        // the storage tab's controls.
        this.getView().setVisible(Boolean.FALSE,"tabinreg","flexprompt");
        Tab tab = this.getView().getControl("tabap");
        tab.activeTab("tabinstorage");
        tabInStorage();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        // Tabs switched by hand get the same control toggling as the click handlers.
        if("tabinstorage".equals(tabKey)){
            tabInStorage();
        }else if ("tabinreg".equals(tabKey)){
            tabInReg();
        }
    }

    private void tabInStorage() {
        // Shows the storage tab's buttons and hides the registration ones. Clearing faceimage
        // means that a later edit of a row with no image path does not show the image from the
        // previous edit, since setCertModify sets faceimage only when the row has a path.
        this.getView().setVisible(Boolean.TRUE,"batch","addline","deleteline","batchs","labinstorage","labdeleteline","btncancel","btnok");
        this.getView().setVisible(Boolean.FALSE,"labconcerttype","labinreg","labinregt","okreg","cancelreg");
        this.getView().setEnable(Boolean.TRUE,"tabinstorage");
        this.getModel().setValue("faceimage",null);
    }

    private void tabInReg() {
        // The exact inverse of the visibility toggles in tabInStorage.
        this.getView().setVisible(Boolean.FALSE,"batch","addline","deleteline","batchs","labdeleteline","labinstorage","btncancel","btnok");
        this.getView().setVisible(Boolean.TRUE,"labconcerttype","labinreg","labinregt","okreg","cancelreg");
    }

    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        // For the pre-check, authority is checked as the regstore operation on soefam_certificate.
        // It covers the certificate ids of every entry row, not only the selected ones.
        if ("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
            eventArgs.setOperationKey("regstore");
            eventArgs.setEntityNumber("soefam_certificate");
            DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
            eventArgs.setIds(entity.stream().map(obj -> obj.getLong("certificateentity.id")).toArray());
        }
    }

    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        preAfterDoOperationEventArgs.setOperationKey("confirm");
    }

    @Override
    public void doRemoveFailRow(OperationResult operationResult, AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.doRemoveFailRow(operationResult, afterDoOperationEventArgs);
        // After the pre-check, this keeps only the rows whose certificate id is among the
        // successful pk ids. For example, with successes {5} and rows for 5 and 9, the row for 9
        // is removed. The merge function keeps the first value, so repeated success ids do not
        // make toMap throw.
        if ("sihc_precheck".equals(afterDoOperationEventArgs.getOperateKey())) {
            Map<Object, Object> successIdMap = operationResult.getSuccessPkIds().stream()
                .collect(Collectors.toMap(obj -> obj, Function.identity(), (v1, v2) -> v1));
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
            dynamicObjectCollection.removeIf(nextObj -> !successIdMap.containsKey(nextObj.getDynamicObject("certificateentity").get("id")));
        }
    }

    @Override
    public void updateOperationResult(OperationResult operationResult, String operationKey){
        super.updateOperationResult(operationResult,operationKey);
        // This runs only when the bill count is not exactly one, which includes zero. Then the pk
        // value of every error or validation message is collected, once per message, so one bill
        // with several messages adds its pk several times.
        if(operationResult != null && operationResult.getBillCount() != 1){
            List<Object> pkValueList = Lists.newArrayListWithCapacity(operationResult.getBillCount());
            Optional.ofNullable(operationResult.getAllErrorOrValidateInfo()).ifPresent(errorValidate -> {
                errorValidate.forEach(result -> {
                    OperateInfo operateInfo = (OperateInfo) result;
                    Object pkValue = operateInfo.getPkValue();
                    pkValueList.add(pkValue);
                });
            });
            //封装数据
            CERTIFICATEMGDOMAINSERVICE.updateOperationResult(operationResult,pkValueList.toArray());
        }
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // Deleting entry rows is cancelled whenever checkEntityRow on entryentity returns true.
        if ("deleteentry".equals(operate.getOperateKey())) {
            boolean noRowSelected = FIL_PERSON_LIST_FORM_SERVICE.checkEntityRow(this.getView(), "entryentity");
            if (noRowSelected) {
                args.setCancel(true);
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Hides registration mode, puts the storage tab in its default state, fills the rows, and
        // sets the OCR hint label. setNotNull runs last.
        this.getView().setVisible(Boolean.FALSE,"tabinreg","flexprompt","flexprompt");
        tabInStorage();
        entryAssignment();
        Label label = this.getControl("labconcerttype");
        String labName = ResManager.loadKDString("支持识别中华人民共和国往来港澳通行证、中华人民共和国往来台湾通行证、护照的文本内容，上传证照后将自动填充页面信息，支持格式：jpg/png/jpeg。", "CertificateSerPlugin_6","sihc-soefam-formplugin");
        label.setText(labName);
        // Placeholder values ("0" and the current date) go into the required reg fields.
        // setCertModify overwrites them when a row is edited.
        setNotNull();
    }

    /**
     * 列表初始化数据
     *
     * @param certificateArray
     */
    private void initContent(DynamicObject[] certificateArray, Map<Long, List<DynamicObject>> perCreInfoMap) {
        // Rows are appended after the existing ones. num starts at the current row count and
        // advances once per certificate. For example, with 2 existing rows and 3 certificates,
        // rows 2, 3 and 4 are created and filled in array order. An empty array creates no rows.
        Map<Long,DynamicObject> historyRecordMap = CERTIFICATEINREGDOMAINSERVICE.getEffectiveData(certificateArray);
        int num = this.getModel().getEntryRowCount("entryentity");
        if(certificateArray.length!=0){
            this.getModel().batchCreateNewEntryRow("entryentity",certificateArray.length);
        }
        for(DynamicObject certificate :certificateArray){
            Long employeeId = certificate.getLong("filperson.employee.id");
            // The result is null when the employee has no credentials; updateModelValue then falls
            // back to the certificate's own data.
            List<DynamicObject> perCres = perCreInfoMap.get(employeeId);
            updateModelValue(certificate, historyRecordMap, num, perCres);
            num ++;
        }
    }

    /**
     * 赋值方法
     *
     * @param certificate
     * @param historyRecordMap
     * @param num
     */
    private void updateModelValue(DynamicObject certificate, Map<Long, DynamicObject> historyRecordMap, int num, List<DynamicObject> perCres) {
        // The storage date and remark from the effective history record are set only when that
        // record and the value exist. Otherwise the new row keeps its default.
        DynamicObject historyObj = historyRecordMap.get(certificate.getLong("id"));
        if(historyObj != null && historyObj.get("storagedate") != null){
            //入库日期
            this.getModel().setValue("storagedate",historyObj.get("storagedate"),num);
        }
        if(historyObj != null && historyObj.get("remark") != null){
            //备注
            this.getModel().setValue("remark",historyObj.get("remark"),num);
        }
        this.getModel().setValue("certificateentity",certificate,num);
        //档案号码管理
        this.getModel().setValue("filpermanage",certificate.get("filperson"),num);
        //档案存放地点
        this.getModel().setValue("storagelocation", certificate.getString("storageplace"), num);
        //档案号
        this.getModel().setValue("onfilenum", certificate.getString("onfilenum"), num);
        // 证件信息优先取员工下与证照类型对应的证件信息
        if (perCres != null && !perCres.isEmpty()) {
            // Keeps only the credentials whose credentialstype number equals the one linked to the
            // certificate's concert type.
            perCres = perCres.stream().filter(perCre ->
                certificate.getString("concerttype.credentialstype.number").equals(perCre.getString("credentialstype.number"))
            ).collect(Collectors.toList());
        }
        if (perCres != null && !perCres.isEmpty()) {
            // 优先取未过期且有效期最晚的证件信息，否则取第一条
            DynamicObject perCreDo = perCres.stream()
                .filter(perCre -> perCre.getDate("expirationdate") != null
                    && !HRDateTimeUtils.isBeforeNow(perCre.getDate("expirationdate")))
                .max(Comparator.comparing(perCre -> perCre.getDate("expirationdate"))).orElse(null);
            if (perCreDo == null) {
                perCreDo = perCres.stream().findFirst().orElse(null);
            }
            if (perCreDo != null) {
                //证件号码
                this.getModel().setValue("certnumber", perCreDo.getString("number"), num);
                //签发日期
                this.getModel().setValue("signdate",perCreDo.getDate("issuedate"),num);
                //有效期
                this.getModel().setValue("pervaldate",perCreDo.getDate("expirationdate"),num);
                //签发机关
                this.getModel().setValue("signorg",perCreDo.getString("issuingauthor"),num);
                //签发地点
                this.getModel().setValue("signplace",perCreDo.getString("issuingplace"),num);
                //照片
                this.getModel().setValue("faceimageentity",perCreDo.getString("faceimage"),num);
                // Returning here skips the certificate's own data completely, so remarks is not
                // filled in this case.
                return;
            }
        }
        // 否则取证照自带的证件信息
        //证件号码
        this.getModel().setValue("certnumber", certificate.getString("certinfo.certnumber"), num);
        //签发日期
        this.getModel().setValue("signdate",certificate.get("certinfo.signdate"),num);
        // 有效期已过期则不赋值
        Date perValDate = certificate.getDate("certinfo.pervaldate");
        // The certificate's own validity date is copied only when it is not in the past; otherwise
        // pervaldate keeps its current value.
        if(perValDate != null && !HRDateTimeUtils.isBeforeNow(perValDate)){
            this.getModel().setValue("pervaldate",certificate.get("certinfo.pervaldate"),num);
        }
        //签发机关
        this.getModel().setValue("signorg",certificate.get("certinfo.signorg"),num);
        //签发地点
        this.getModel().setValue("signplace",certificate.get("certinfo.signplace"),num);
        //备注
        this.getModel().setValue("remarks",certificate.get("certinfo.remarks"),num);
    }

    private void setEntityModelValue() {
        // Writes the reg fields back to the row saved by setCertModify, then clears
        // currentrowindex. The face image is copied last, from the header field faceimage.
        int currentRowIndex = (int) this.getModel().getValue("currentrowindex");
        this.getModel().setValue("certnumber",this.getModel().getValue("certnumberreg"),currentRowIndex);
        this.getModel().setValue("signdate",this.getModel().getValue("signdatereg"),currentRowIndex);
        this.getModel().setValue("pervaldate",this.getModel().getValue("pervaldatereg"),currentRowIndex);
        this.getModel().setValue("signorg",this.getModel().getValue("signorgreg"),currentRowIndex);
        this.getModel().setValue("signplace",this.getModel().getValue("signplacereg"),currentRowIndex);
        this.getModel().setValue("remarks",this.getModel().getValue("remarksreg"),currentRowIndex);
        this.getModel().setValue("currentrowindex",null);
        this.getModel().setValue("faceimageentity",this.getModel().getValue("faceimage"),currentRowIndex);
    }

    /**
     * 设置表格编辑页赋值
     */
    private void setCertModify(int currentRowIndex) {
        this.getModel().setValue("certnumberreg",this.getModel().getValue("certnumber",currentRowIndex));
        this.getModel().setValue("signdatereg",this.getModel().getValue("signdate",currentRowIndex));
        this.getModel().setValue("pervaldatereg",this.getModel().getValue("pervaldate",currentRowIndex));
        this.getModel().setValue("signorgreg",this.getModel().getValue("signorg",currentRowIndex));
        this.getModel().setValue("signplacereg",this.getModel().getValue("signplace",currentRowIndex));
        this.getModel().setValue("remarksreg",this.getModel().getValue("remarks",currentRowIndex));
        this.getModel().setValue("currentrowindex",currentRowIndex);
        // The page cache flag noChange is "true" only while faceimage is set from the row's stored
        // path. The property change that this setValue fires therefore sees "true", and the flag
        // is reset to "false" right after.
        String imgPath = (String) this.getModel().getValue("faceimageentity",currentRowIndex);
        if(imgPath!= null && !imgPath.equals("")){
            this.getPageCache().put(CertificateConstants.CACHE_NO_CHANGE,"true");
            this.getModel().setValue("faceimage",imgPath);
            this.getPageCache().put(CertificateConstants.CACHE_NO_CHANGE,"false");
        }

    }

    // 设置非空弹框提示
    private void setNotNull(){
        this.getModel().setValue("certnumberreg","0");
        this.getModel().setValue("pervaldatereg",new Date());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // OCR识别及返回的填充
        CERTIFICATEMGDOMAINSERVICE.OCRIdentify(args, this.getView());
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent beforeShowTipsEvent) {
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        // With no selected rows, the batch tips are cancelled and a notification asks the user to
        // select data.
        if(selectRows.length==0){
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "CertificateInRegPlugin_2", "sihc-soefam-formplugin"));
            beforeShowTipsEvent.setCancel(true);
        }
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
    }

    /**
     * Loads the certificates for this view and collects their employee ids, which may repeat. It
     * queries those employees' credentials in one call and appends the rows. It runs both when the
     * form binds and after certificates are picked from the list.
     */
    public void entryAssignment() {
        //编辑列表
        DynamicObject[] certificateArray = CERTIFICATEINREGDOMAINSERVICE.getCertificateArray(this.getView());
        //用于获取证件信息
        List<Long> employeeIdList = Arrays.stream(certificateArray).map(dy -> dy.getLong("filperson.employee.id")).collect(Collectors.toList());
        // 查询员工证件信息
        Map<Long, List<DynamicObject>> perCreMap = IEmployeeWrapperService.getInstance().queryEmployeePerCreById(employeeIdList, null);
        //列表初始化数据
        initContent(certificateArray,perCreMap);
    }
}
