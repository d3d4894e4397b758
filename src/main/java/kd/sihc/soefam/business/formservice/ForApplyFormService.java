/*
 * Form-side helpers for the abroad application. They build mobile page parameters whose close
 * callbacks all carry the childViewClose action, cancel opening without view permission, and
 * toggle field groups by business type, certificate receiving method and lend choice. They also
 * hide material cards that need no upload, rebuild visa processing rows from the certificate
 * matter configuration, and fill in and check the ID card number.
 */
package kd.sihc.soefam.business.formservice;

import java.util.Collections;
import java.util.List;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soefam.common.constants.faapply.FaApplyConstants;

/**
 * 出国（境）申请表单服务：移动端页面参数、业务字段显示与签证处理分录
 */
public class ForApplyFormService {

    /**
     * 移动端反馈页
     */
    private static final String FEEDBACK_PAGE = "soefam_feedback_m";

    /**
     * 子页面关闭时通知打开者一并关闭的回调标识
     */
    private static final String CHILD_VIEW_CLOSE = "childViewClose";

    /**
     * 居民身份证的证件类型
     */
    private static final long ID_CARD_TYPE = 1010L;

    /**
     * Reads the certificate matter configuration used to rebuild the visa rows.
     */
    private static final HRBaseServiceHelper CERT_PRO_MATTER_HELPER = new HRBaseServiceHelper("soefam_certpromatter");

    /**
     * 移动端单据页参数：浮动打开，关闭时回调打开者
     */
    public MobileBillShowParameter getMobileShowParameter(String formId, Long pkId, ShowType showType, AbstractFormPlugin plugin) {
        MobileBillShowParameter parameter = new MobileBillShowParameter();
        parameter.setFormId(formId);
        // A null pkId leaves the parameter without a key.
        if (pkId != null) {
            parameter.setPkId(pkId);
        }
        // Shares the opening style, close callback and before-close request with the feedback
        // page.
        return childOf(parameter, showType, plugin);
    }

    /**
     * 移动端反馈页参数：pageType 1 删除成功、2 提交成功、其他为失败提示；pageNumber 为新增按钮打开的页面
     */
    public MobileFormShowParameter getApplyFeedbackShowParam(Long pkId, String pageType, String pageNumber, String prompt, AbstractFormPlugin plugin) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(FEEDBACK_PAGE);
        parameter.setCustomParam("pageType", pageType);
        parameter.setCustomParam("prompt", prompt);
        // Optional values are added only when given, so the feedback page sees them as absent
        // rather than null.
        if (pageNumber != null) {
            parameter.setCustomParam("pageNumber", pageNumber);
        }
        if (pkId != null) {
            parameter.setCustomParam("pkId", pkId);
        }
        return childOf(parameter, ShowType.Floating, plugin);
    }

    private static <T extends FormShowParameter> T childOf(T parameter, ShowType showType, AbstractFormPlugin plugin) {
        parameter.getOpenStyle().setShowType(showType);
        // Every child page reports closing under the same action id to the given plugin.
        parameter.setCloseCallBack(new CloseCallBack(plugin, CHILD_VIEW_CLOSE));
        parameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        return parameter;
    }

    /**
     * 当前用户没有个人自助单据的查看权限时取消打开
     */
    public void queryPermission(PreOpenFormEventArgs args, String entityNumber, String pageName) {
        // Checks the view function of the given entity in the "hssc" application; any result other
        // than 1 cancels opening and names the page in the message.
        if (PermissionServiceHelper.checkFunctionPermission(RequestContext.get().getCurrUserId(), "hssc", entityNumber, "view") != 1) {
            args.setCancel(true);
            args.setCancelMessage(String.format(ResManager.loadKDString("您没有“%s”的查看权限，请联系管理员。", "ForApplyFormService_0", "sihc-soefam-business"), pageName));
        }
    }

    /**
     * 设置业务字段的显示：签证处理（1）显示签证处理事项，其他显示证件号码
     */
    public void setBusFieldVisData(IFormView view) {
        // businesstype "1" shows the visa groups and hides idnoflex; any other value, null
        // included, does the reverse.
        boolean visa = "1".equals(view.getModel().getValue("businesstype"));
        view.setVisible(visa, "visaprocessentityflex", "abrreasonprivateflex", "concerttypeflex");
        view.setVisible(!visa, "idnoflex");
    }

    /**
     * 出入境资料卡片：只显示必传资料，首条必传资料不显示分割线，没有必传资料时隐藏资料区域
     */
    public void setFaMaterialVis(IFormView view) {
        DynamicObjectCollection faMaterials = view.getModel().getEntryEntity(FaApplyConstants.FA_MATERIAL_ENTITY);
        CardEntry card = view.getControl(FaApplyConstants.FA_MATERIAL_ENTITY);
        boolean anyMustUpload = false;
        // Example: rows flagged 0, 1, 1 hide row 0's card and divider, show row 1 without a
        // divider and show row 2 with one; when every row is 0, the whole area is hidden.
        for (int index = 0; index < faMaterials.size(); index++) {
            if (!"1".equals(faMaterials.get(index).getString("famaterialtpl.ismustupload"))) {
                card.setChildVisible(false, index, "divisioncardflex", "famaterialentitycard");
            } else if (!anyMustUpload) {
                card.setChildVisible(false, index, "divisioncardflex");
                anyMustUpload = true;
            }
        }
        view.setVisible(anyMustUpload, "famaterialentityflex");
    }

    /**
     * 按证件办理事项配置重建签证处理分录（原有行先删除），每个事项一行，未勾选、未申请借出
     */
    public void dealVisaEntity(IFormView view) {
        IDataModel model = view.getModel();
        // Existing rows are removed first so that repeated calls do not pile up duplicate rows.
        if (model.getEntryRowCount("visaprocessentity") > 0) {
            model.deleteEntryData("visaprocessentity");
        }
        // A null filter reads every matter, ordered by id, so rows keep a stable order.
        for (DynamicObject matter : CERT_PRO_MATTER_HELPER.query("id,name,type,concerttype", null, "id")) {
            // The index returned by createNewEntryRow fetches the new row, whose values are set
            // directly on the entity, so the grid is refreshed by updateView at the end.
            DynamicObject row = model.getEntryRowEntity("visaprocessentity", model.createNewEntryRow("visaprocessentity"));
            row.set("certtype", matter.getDynamicObject("concerttype"));
            row.set("certpromatter", matter.getString("name"));
            row.set("certpromattertype", matter.getString("type"));
            // Lend-related values start empty and the row starts unchecked.
            row.set("applylend", null);
            row.set("ischecked", Boolean.FALSE);
            row.set("islend_m", null);
        }
        view.updateView("visaprocessentity");
    }

    /**
     * 带出申请人的居民身份证号码
     */
    public void dealIdNo(IFormView view) {
        DynamicObject employee = (DynamicObject) view.getModel().getValue("employee");
        String idNo = null;
        if (employee != null) {
            long employeeId = employee.getLong("id");
            List<DynamicObject> credentials = IEmployeeWrapperService.getInstance()
                    .queryEmployeePerCreById(Collections.singletonList(employeeId), "number,credentialstype").get(employeeId);
            // The first credential of the resident ID card type supplies the number.
            idNo = credentials == null ? null : credentials.stream().filter(credential -> credential.getLong("credentialstype.id") == ID_CARD_TYPE)
                    .map(credential -> credential.getString("number")).findFirst().orElse(null);
        }
        // Set even when null, so a previous applicant's number does not remain.
        view.getModel().setValue("idno", idNo);
    }

    /**
     * 证件号码自动校验：18 位居民身份证号码（末位校验码）或 15 位旧号码，不符时提示并清空
     */
    public void validNumber(IFormView view, String idNo) {
        // idNo must not be null; the trimmed text is checked, but the message shows the value as
        // typed.
        if (!isIdCardNumber(idNo.trim())) {
            view.showErrorNotification(String.format(ResManager.loadKDString("证件号码“%s”格式不正确，请重新输入。", "ForApplyFormService_1", "sihc-soefam-business"), idNo));
            view.getModel().setValue("idno", null);
        }
    }

    private static boolean isIdCardNumber(String number) {
        // A 15-digit number is accepted without any checksum.
        if (number.matches("\\d{15}")) {
            return true;
        }
        if (!number.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its weight and the products are summed.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        // The sum mod 11 indexes the check string: remainder 0 requires '1' and remainder 2
        // requires 'X'; a lowercase x is accepted by upper-casing.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
    }

    /**
     * 接收证件方式区域：flag 为真时显示，邮寄（1）显示联系方式，2 显示代领人
     */
    public void setCertMetVis(IFormView view, boolean flag) {
        Object certRecMethod = view.getModel().getValue("certrecmethod");
        // With flag false, every group below is hidden as well.
        view.setVisible(flag, "certrecmethodflex");
        // Method "1" shows the mailing groups, "2" shows the substitute recipient, and any other
        // value shows only the method field.
        view.setVisible(flag && "1".equals(certRecMethod), "countryflex", "mailaddressflex", "recipientflex", "telephoneflex");
        view.setVisible(flag && "2".equals(certRecMethod), "subrecipientflex");
    }

    /**
     * 申请借出证件时才需接收证件方式，不借出时清空
     */
    public void setCertRecMethod(IFormView view) {
        boolean lendCard = "1".equals(view.getModel().getValue("lendcard"));
        // Clears the method only when not lending and a value is present.
        if (!lendCard && !HRObjectUtils.isEmpty(view.getModel().getValue("certrecmethod"))) {
            view.getModel().setValue("certrecmethod", null);
        }
        setCertMetVis(view, lendCard);
    }
}
