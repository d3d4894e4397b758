/*
 * Static helpers for the abroad application bill forms, self-service and mobile. They fill in
 * applicant data and rebuild the material list from templates. They guard save and submit against
 * bill-number clashes and duplicate in-progress applications, and they set tab visibility from the
 * bill status. They also handle operation results, clicks and tab switches, work out whether a
 * certificate is lent from the visa rows, and limit self-service lists to the current user's
 * bills. Applicant data flows from the employee record through personInfoAssignment,
 * personBaseInfoAssignment and setContactInfo into header fields, and clearFieldValue empties
 * those fields again when the applicant changes. Bill status B or C decides tab visibility both
 * after save or submit and in setTabVisible. There is no instance state; the query helpers are
 * static and shared.
 */
package kd.sihc.soefam.business.formservice.faapplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soefam.business.formservice.CodeRuleService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.faapply.FaApplyConstants;

/**
 * 出国（境）申请单据服务：人员信息带出、资料模板、编号与重复申请校验、页签与操作后处理、借出证照、自助列表过滤
 */
public final class FAApplicationService {

    /**
     * 移动端人员信息页
     */
    private static final String PERSON_INFO_PAGE = "soefam_personinfo_m";

    /**
     * 选择人员后带出、重新选择时清空的字段
     */
    private static final String[] PERSON_FIELDS = {"name", "number", "gender", "birthday", "politicalstatus", "nativeplace",
            "company", "adminorg", "position", "job", "admorg", "filpermanage", "recpersontype",
            "certrecmethod", "country", "mailaddress", "recipient", "telephone", "subrecipient"};

    /**
     * These query helpers are created once at class load and used by every static method.
     */
    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);
    private static final HRBaseServiceHelper FIL_PER_MANAGE_HELPER = new HRBaseServiceHelper("soefam_filpermanage");
    private static final HRBaseServiceHelper FA_MATERIAL_TPL_HELPER = new HRBaseServiceHelper("soefam_famaterialtpl");

    /** 可申请借出证照的签证处理事项 */
    private static final List<String> LEND_MATTER_TYPES = Arrays.asList("4", "5");

    /** 材料样例的下载按钮 */
    private static final String DOWNLOAD_SAMPLE = "downloadsample";

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private FAApplicationService() {
    }

    /**
     * 打开外事申请单的参数
     */
    public static BillShowParameter getBillShowParameter(Long applicationId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(FaApplyConstants.FA_APPLICATION);
        // The primary key makes the form open that existing bill.
        parameter.setPkId(applicationId);
        return parameter;
    }

    /**
     * 打开移动端人员信息页，显示当前单据的申请人
     */
    public static void showMobPersonInfoPage(IFormView view) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(PERSON_INFO_PAGE);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        // Passes the current bill id, which is 0 for a bill that has not been saved.
        parameter.setCustomParam("id", view.getModel().getDataEntity().getLong("id"));
        view.showForm(parameter);
    }

    /**
     * 分录各行各字段置为未变更
     */
    public static void setEntryNotChanged(DynamicObject dataEntity, String entryKey) {
        for (DynamicObject row : dataEntity.getDynamicObjectCollection(entryKey)) {
            DataEntityState state = row.getDataEntityState();
            // For every row, clears the bizChanged flag of each property by its ordinal; the field
            // values themselves are not touched.
            for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
                state.setBizChanged(property.getOrdinal(), false);
            }
        }
    }

    /**
     * 个人自助新单：编号、申请类型、组织，申请人为当前用户的人员，申请人行及材料清单
     */
    public static void selfBeforeBindDataHandle(IFormView view, String entityNumber) {
        IDataModel model = view.getModel();
        // Only a new bill, with id 0, is initialized; an existing bill keeps its stored values.
        if (model.getDataEntity().getLong("id") != 0L) {
            return;
        }
        model.setValue("billno", CodeRuleService.generateNumber(entityNumber));
        // Entity "soefam_notgacapply" gives type "A"; any other entity gives "B".
        model.setValue("applyformtype", "soefam_notgacapply".equals(entityNumber) ? "A" : "B");
        DynamicObject employee = currentEmployee();
        // With no employee, or no primary position relation, the org field is set to null.
        DynamicObject relation = employee == null ? null : FA_APPLY_QUERY_SERVICE.getPrimaryEmpPosOrgRel(employee.getLong("id"));
        model.setValue("org", relation == null ? null : relation.get("company"));
        model.setValue("employee", employee);
        if (employee != null) {
            // The applicant becomes the first invitee row; this and the material list are added
            // only when an employee is found.
            model.setValue("visemployee", employee, model.createNewEntryRow(FaApplyConstants.VIS_PERSON_ENTITY));
            // The material type follows the same choice as applyformtype: "2" for
            // soefam_notgacapply, otherwise "1".
            faMaterialAssignment(view, "soefam_notgacapply".equals(entityNumber) ? "2" : "1");
        }
    }

    /**
     * 清空由原申请人带出的字段（有值的才清空）
     */
    public static void clearFieldValue(IFormView view, String applyFormType) {
        IDataModel model = view.getModel();
        // Fields that are already empty get no setValue call; only fields holding a value are set
        // to null.
        for (String field : PERSON_FIELDS) {
            clearFilled(model, field);
        }
        // idno is cleared only for application type "A".
        if ("A".equals(applyFormType)) {
            clearFilled(model, "idno");
        }
        // Material rows are deleted only when the entry has any.
        if (model.getEntryRowCount(FaApplyConstants.FA_MATERIAL_ENTITY) > 0) {
            model.deleteEntryData(FaApplyConstants.FA_MATERIAL_ENTITY);
        }
    }

    private static void clearFilled(IDataModel model, String field) {
        if (!HRObjectUtils.isEmpty(model.getValue(field))) {
            model.setValue(field, null);
        }
    }

    /**
     * 人员基本信息赋值：姓名、工号、性别、出生日期，主任职的公司、行政组织、岗位、职位
     */
    public static void personInfoAssignment(DynamicObject employee, IFormView view) {
        IDataModel model = view.getModel();
        model.setValue("name", employee.getString("name"));
        model.setValue("number", employee.getString("empnumber"));
        model.setValue("gender", employee.get("gender"));
        model.setValue("birthday", employee.get("birthday"));
        // The company, adminorg, position and job fields come from the primary position relation,
        // and are all set to null when there is none.
        DynamicObject relation = FA_APPLY_QUERY_SERVICE.getPrimaryEmpPosOrgRel(employee.getLong("id"));
        for (String field : new String[] {"company", "adminorg", "position", "job"}) {
            model.setValue(field, relation == null ? null : relation.get(field));
        }
    }

    /**
     * 出国（境）人员基础信息赋值：备案人员、人员类别、管理组织、政治面貌、籍贯
     */
    public static void personBaseInfoAssignment(IFormView view, DynamicObject employee) {
        IDataModel model = view.getModel();
        long employeeId = employee.getLong("id");
        // Takes a filing record whose employee matches. If none exists, filpermanage,
        // recpersontype and admorg all become null.
        DynamicObject filPerson = FIL_PER_MANAGE_HELPER.queryOne("id,recpersontype,org",
                new QFilter[] {new QFilter("employee.id", QCP.equals, employeeId)});
        model.setValue("filpermanage", filPerson);
        model.setValue("recpersontype", filPerson == null ? null : filPerson.get("recpersontype"));
        model.setValue("admorg", filPerson == null ? null : filPerson.get("org"));
        // The query is keyed by a one-element id list, and the result map is read with the same
        // id; the value is null when there is no region record.
        DynamicObject region = IEmployeeWrapperService.getInstance()
                .queryEmployeePerRegionById(Collections.singletonList(employeeId), null).get(employeeId);
        model.setValue("politicalstatus", region == null ? null : region.get("politicalstatus"));
        model.setValue("nativeplace", region == null ? null : region.get("nativeplace"));
    }

    /**
     * 按申请类型（0 因公、1 因私、2 不出国）重建出入境资料分录，每个资料模板一行
     */
    public static void faMaterialAssignmentMob(IFormView view, String type) {
        IDataModel model = view.getModel();
        // Existing rows are removed first, so calling this again rebuilds the list instead of
        // appending duplicates.
        if (model.getEntryRowCount(FaApplyConstants.FA_MATERIAL_ENTITY) > 0) {
            model.deleteEntryData(FaApplyConstants.FA_MATERIAL_ENTITY);
        }
        // Loads the templates of the given material type ordered by id and adds one row per
        // template; if no template matches, the entry stays empty.
        for (DynamicObject template : FA_MATERIAL_TPL_HELPER.query("id,name,ismustupload,samplefile",
                new QFilter[] {new QFilter("materialtype", QCP.equals, type)}, "id")) {
            model.setValue("famaterialtpl", template, model.createNewEntryRow(FaApplyConstants.FA_MATERIAL_ENTITY));
        }
    }

    /**
     * 联系方式默认设置：国家、邮寄地址、电话取自人员联系信息，收件人为申请人
     */
    public static void setContactInfo(IFormView view, DynamicObject employee) {
        // A null employee leaves every contact field unchanged.
        if (employee == null) {
            return;
        }
        long employeeId = employee.getLong("id");
        DynamicObject contact = IEmployeeWrapperService.getInstance()
                .queryEmployeePerContactById(Collections.singletonList(employeeId), null).get(employeeId);
        IDataModel model = view.getModel();
        model.setValue("country", contact == null ? null : contact.get("country"));
        model.setValue("mailaddress", contact == null ? null : contact.get("address"));
        // The recipient is always the applicant's name, even when no contact record exists.
        model.setValue("recipient", employee.getString("name"));
        model.setValue("telephone", contact == null ? null : contact.get("phone"));
    }

    /**
     * 个人自助因私出国（境）保存、提交前校验
     */
    public static void prSelfBeforeDoOperationFormHandle(BeforeDoOperationEventArgs args, IFormView view) {
        // Checks for in-progress applications of type "B"; the message's %s is filled with the
        // other bill's number.
        selfBeforeDoOperation(args, view, "soefam_proutbapply", "B", ResManager.loadKDString(
                "您当前已有进行中的因私出国（境）申请单“%s”，不能再次发起申请。", "PROutBApplySelfListPlugin_0", "sihc-soefam-formplugin"));
    }

    /**
     * 个人自助不出国（境）保存、提交前校验
     */
    public static void notGacSelfBeforeDoOperationFormHandle(BeforeDoOperationEventArgs args, IFormView view) {
        selfBeforeDoOperation(args, view, "soefam_notgacapply", "A", ResManager.loadKDString(
                "您当前已有进行中的不出国（境）申请单“%s”，不能再次发起申请。", "NotGACApplySelfListPlugin_1", "sihc-soefam-formplugin"));
    }

    /**
     * 编号已被其他单据占用时重新生成；申请人已有其他进行中的同类申请单时取消操作
     */
    private static void selfBeforeDoOperation(BeforeDoOperationEventArgs args, IFormView view, String entityNumber, String applyFormType, String message) {
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // Every operation other than save and submit passes through without checks.
        if (!"save".equals(operateKey) && !"submit".equals(operateKey)) {
            return;
        }
        IDataModel model = view.getModel();
        long billId = model.getDataEntity().getLong("id");
        DynamicObject sameNumberBill = FA_APPLY_QUERY_SERVICE.getFaBillByBillNo((String) model.getValue("billno"));
        // The number is regenerated only when it belongs to a different bill. For example, a new
        // bill (id 0) whose number is already on bill 5 gets a new number; a match on the same
        // bill keeps its number.
        if (sameNumberBill != null && sameNumberBill.getLong("id") != billId) {
            model.setValue("billno", CodeRuleService.generateNumber(entityNumber));
        }
        DynamicObject employee = model.getDataEntity().getDynamicObject("employee");
        // The current bill's id is passed so it does not count against itself; a new bill passes
        // null. With no applicant, the duplicate check is skipped.
        DynamicObject sameApplicantBill = employee == null ? null
                : FA_APPLY_QUERY_SERVICE.isExistSameApplicant(employee.getLong("id"), applyFormType, billId == 0L ? null : billId);
        if (sameApplicantBill != null) {
            view.showErrorNotification(String.format(message, sameApplicantBill.getString("billno")));
            // Cancelling stops the save or submit, but a number regenerated above stays in the
            // model.
            args.setCancel(true);
        }
    }

    /** 审批页签在单据提交后显示，办理洞察页签在审核通过后显示 */
    public static void setOnBusTabVisible(IFormView view) {
        Object billStatus = view.getModel().getValue("billstatus");
        // Status "B" shows only the approval tab, "C" shows both tabs, and any other status hides
        // both.
        view.setVisible("B".equals(billStatus) || "C".equals(billStatus), "approvaltab");
        view.setVisible("C".equals(billStatus), "insighttab");
    }

    /** 按材料类型（0因公、1因私、2不出国）重新带出材料清单 */
    public static void faMaterialAssignment(IFormView view, String materialType) {
        // Shares the rebuild logic with faMaterialAssignmentMob, so both clear the entry and add
        // one row per template.
        faMaterialAssignmentMob(view, materialType);
    }

    /** 材料模板有样例附件的行显示下载按钮 */
    public static void faMaterialDownload(IFormView view) {
        CardEntry cardEntry = view.getControl(FaApplyConstants.FA_MATERIAL_ENTITY);
        DynamicObjectCollection rows = view.getModel().getEntryEntity(FaApplyConstants.FA_MATERIAL_ENTITY);
        for (int i = 0; i < rows.size(); i++) {
            // The loop index is both the data row and the card row, so each row's download button
            // follows its own template's sample file.
            cardEntry.setChildVisible(sampleFile(rows.get(i)) != null, i, DOWNLOAD_SAMPLE);
        }
    }

    /** 点击填写说明时打开该类申请的填写说明 */
    public static void clickHandle(EventObject evt, IFormView view) {
        // Clicks on any other control are ignored.
        if ("viewinstruction".equals(((Control) evt.getSource()).getKey())) {
            FormShowParameter param = new FormShowParameter();
            param.setFormId("soefam_fillinstruction");
            param.getOpenStyle().setShowType(ShowType.Modal);
            // Passes the bill's applyformtype so the instruction page can show the text for that
            // application type.
            param.setCustomParam("applyformtype", view.getModel().getValue("applyformtype"));
            view.showForm(param);
        }
    }

    /** 点击材料行的下载按钮时下载该材料模板的样例附件 */
    public static void downFAMaterial(CellClickEvent evt, IFormView view) {
        // Only the download field with a non-negative row is handled.
        if (DOWNLOAD_SAMPLE.equals(evt.getFieldKey()) && evt.getRow() >= 0) {
            String url = sampleFile(view.getModel().getEntryRowEntity(FaApplyConstants.FA_MATERIAL_ENTITY, evt.getRow()));
            // A template without a sample file triggers no download.
            if (url != null) {
                view.download(url);
            }
        }
    }

    /**
     * 操作成功后的公共处理：保存、提交后刷新页签可见性；查看流程图打开单据的流程图；终止打开终止流程页，关闭时回调 terProcess
     */
    public static void afterDoOperationFormHandle(AfterDoOperationEventArgs args, IFormView view, AbstractFormPlugin plugin) {
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // The id is read as a Number and converted; it is 0 for an unsaved bill.
        long billId = ((Number) view.getModel().getValue("id")).longValue();
        // Only successful operations are handled. The flowchart and termination operations both
        // open a modal page keyed by the bill id.
        if (result != null && result.isSuccess() && ("donothing_viewflowchart".equals(operateKey) || "donothing_termination".equals(operateKey))) {
            // An unsaved bill has no process, so only a tip is shown and no page opens.
            if (billId == 0L) {
                view.showTipNotification(ResManager.loadKDString("单据尚未提交，没有审批流程。", "FAApplicationService_0", "sihc-soefam-business"));
                return;
            }
            FormShowParameter param = new FormShowParameter();
            param.setFormId("donothing_viewflowchart".equals(operateKey) ? "wf_flowchart" : "soefam_terprocess");
            param.getOpenStyle().setShowType(ShowType.Modal);
            // The business key is the bill id as text, for example "1234".
            param.setCustomParam("businessKey", String.valueOf(billId));
            if ("donothing_termination".equals(operateKey)) {
                // Only the termination page gets a close callback, which reports back to the
                // plugin under the key "terProcess".
                param.setCloseCallBack(new CloseCallBack(plugin, "terProcess"));
            }
            view.showForm(param);
        } else if (result != null && result.isSuccess()
                && ("save".equals(operateKey) || "submit".equals(operateKey) || "submiteffect".equals(operateKey))) {
            // After save, submit or submiteffect, the tabs are recomputed from the bill's new
            // status.
            setOnBusTabVisible(view);
        }
    }

    /** 页签切换：审批页签刷新；办理洞察页签嵌入本单的办理洞察页 */
    public static void tabSelectedHandle(TabSelectEvent evt, IFormView view) {
        if ("approvaltab".equals(evt.getTabKey())) {
            // Switching to the approval tab refreshes it.
            view.updateView("approvaltab");
        } else if ("insighttab".equals(evt.getTabKey())) {
            FormShowParameter param = new FormShowParameter();
            param.setFormId("soefam_handleinsight");
            param.getOpenStyle().setShowType(ShowType.InContainer);
            param.getOpenStyle().setTargetKey("insighttab");
            // The current bill id is passed so the embedded insight page shows this bill.
            param.setCustomParam("id", view.getModel().getDataEntity().getLong("id"));
            view.showForm(param);
        }
    }

    /** 不出国（境）、因私出国（境）申请的页签可见性，与因公出国（境）相同 */
    public static void setTabVisible(IFormView view) {
        setOnBusTabVisible(view);
    }

    /**
     * 判断是否可以申请证件保管：有备案信息时签证处理事项可借出的行可申请借出；有勾选并申请借出的行时借出证照，显示借出、归还日期
     */
    public static void setIsLendCard(IFormView view) {
        IDataModel model = view.getModel();
        // A bill counts as filed when it has a filing record.
        boolean filed = model.getValue("filpermanage") != null;
        DynamicObjectCollection rows = model.getEntryEntity("visaprocessentity");
        boolean lendCard = false;
        for (int row = 0; row < rows.size(); row++) {
            DynamicObject visaProcess = rows.get(row);
            // A row can apply to lend only when the bill is filed and the row's matter type is "4"
            // or "5".
            boolean lendable = filed && LEND_MATTER_TYPES.contains(visaProcess.getString("certpromattertype"));
            // The applylend cell is enabled or disabled row by row, following the same rule.
            view.setEnable(lendable, row, "applylend");
            // For example, with a filing record, a checked row of type "4" with applylend "1"
            // makes lendCard true; without a filing record, no row can set it.
            lendCard |= lendable && visaProcess.getBoolean("ischecked") && "1".equals(visaProcess.getString("applylend"));
        }
        // The result is stored as "1" or "0", and the lend and return date fields are shown only
        // when it is "1".
        model.setValue("lendcard", lendCard ? "1" : "0");
        view.setVisible(lendCard, "planlenddate", "planreturndate");
    }

    /** 证件类型（多选）取勾选的签证处理事项行的证件类型 */
    public static void setMulConcertType(IFormView view) {
        // Collects the certificate type ids of checked rows, skips 0, and removes duplicates while
        // keeping first-seen order. For example, checked rows with ids 7, 7, 0 and 9 give [7, 9].
        Object[] certTypeIds = view.getModel().getEntryEntity("visaprocessentity").stream().filter(row -> row.getBoolean("ischecked"))
                .map(row -> row.getLong("certtype.id")).filter(id -> id != 0L).distinct().toArray();
        view.getModel().setValue("concerttype", certTypeIds);
    }

    /** 个人自助列表只显示当前用户本人的申请 */
    public static void selfSetFilterHandle(SetFilterEvent evt) {
        DynamicObject employee = currentEmployee();
        // With no employee for the current user, the filter uses id 0, so only bills whose
        // employee id is 0 would match.
        evt.getQFilters().add(new QFilter("employee.id", QCP.equals, employee == null ? 0L : employee.getLong("id")));
    }

    /** 当前用户的人员，没有时为 null */
    private static DynamicObject currentEmployee() {
        // The employee is looked up by the current user id from the request context.
        return IEmployeeWrapperService.getInstance().queryEmployeeByUser(RequestContext.get().getCurrUserId());
    }

    /** 材料行所选模板的样例附件地址 */
    private static String sampleFile(DynamicObject materialRow) {
        String url = materialRow == null ? null : materialRow.getString("famaterialtpl.samplefile");
        // An empty string is turned into null, so callers only need to test for null.
        return url == null || url.isEmpty() ? null : url;
    }
}
