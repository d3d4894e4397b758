/*
 * Holds the logic behind certificate list and registration pages. It pins the holder columns,
 * queries certificates and their registration records, and fills computed list cells from record
 * maps. It also opens the latest foreign affairs application, rewrites batch operation results,
 * opens registration dialogs, and fills registration fields from OCR of an uploaded image.
 * queryValidData produces certificate-keyed maps of the shape that the set…Data methods read for
 * each cell. One stateless instance is shared through init.
 */
package kd.sihc.soefam.business.domain.certificate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soefam.business.application.service.certificate.CertificateApplicationService;
import kd.sihc.soefam.business.domain.faapply.FaApplyDomainService;
import kd.sihc.soefam.business.formservice.CertificateserFormService;
import kd.sihc.soefam.business.queryservice.BaseDataQueryService;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;
import kd.sihc.soefam.common.constants.ocr.OcrParamConstants;

/**
 * 证照管理领域服务（无状态，各插件共用一个实例）
 */
public final class CertificateMgDomainService {

    private static final CertificateMgDomainService INSTANCE = new CertificateMgDomainService();

    private static final Log LOG = LogFactory.getLog(CertificateMgDomainService.class);

    /**
     * 外事申请单类型对应的单据：A 不出国（境）、B 因私出国（境）、C 因公出国（境）
     */
    private static final Map<String, String> APPLY_FORMS = ImmutableMap.of("A", "soefam_notgacapply",
            "B", "soefam_proutbapply", "C", "soefam_onbusabroad");

    /**
     * 列表中锁定的持证人列：头像、姓名
     */
    private static final List<String> LOCK_FIELDS = List.of("filperson.employee.headsculpture", "filperson.employee.name");

    private static final HRBaseServiceHelper CERTIFICATE_HELPER = new HRBaseServiceHelper(CertificateConstants.ENTITY_CERTIFICATE);

    private static final FaApplyDomainService FA_APPLY_DOMAIN_SERVICE = new FaApplyDomainService();

    private CertificateMgDomainService() {
    }

    public static CertificateMgDomainService init() {
        return INSTANCE;
    }

    /**
     * 锁定列表中的持证人列
     */
    public void lockListField(BeforeCreateListColumnsArgs args, ListView listView) {
        // Columns that are not present in this list are skipped.
        LOCK_FIELDS.stream().map(args::getListColumn).filter(Objects::nonNull).forEach(column -> column.setFixed(true));
    }

    /**
     * 按主键查询证照
     */
    public DynamicObject[] queryDynamicObjById(String selectFields, List<?> ids, String orderBy) {
        // id is always appended, so callers such as updateOperationResult can read it even when
        // they did not ask for it.
        return ServiceFactory.getService(CertificateQueryService.class).queryById(selectFields + ",id", ids, null, orderBy);
    }

    /**
     * 查询登记记录，按 keyField 的值（证照 id）映射，同一证照取第一条
     */
    public Map<Object, DynamicObject> queryValidData(String entityNumber, QFilter filter, String selectFields, String keyField) {
        Map<Object, DynamicObject> records = new HashMap<>(16);
        // A helper for the given entity is created on each call.
        for (DynamicObject record : new HRBaseServiceHelper(entityNumber).query(selectFields, filter.toArray())) {
            // Keys are boxed Long values, so lookups must use Long keys. putIfAbsent keeps the
            // first record in query order, and no sort order is passed.
            records.putIfAbsent(record.getLong(keyField), record);
        }
        return records;
    }

    /**
     * 查询证照的原始字段
     */
    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return CERTIFICATE_HELPER.queryOriginalCollection(selectFields, filters);
    }

    /**
     * 最近外事申请列：按申请单类型显示对应单据的单号
     */
    public void setForeignApplicationData(PackageDataEvent pkd, Object pkValue, Map<Object, Long> certAndApplyMap,
            Map<Long, String> applyFormTypeMap) {
        // Any missing link leaves the cell empty: no apply id for the row, an unknown form type,
        // or a missing bill.
        Long applyId = certAndApplyMap.get(pkValue);
        String formId = applyId == null ? null : APPLY_FORMS.get(applyFormTypeMap.get(applyId));
        DynamicObject bill = formId == null ? null : new HRBaseServiceHelper(formId).queryOne("billno", applyId);
        pkd.setFormatValue(bill == null ? null : bill.getString("billno"));
    }

    /**
     * This setter and the next three differ only in the record map and the date field:
     * storagedate, lenddate, returndate and outdate.
     */
    public void setWareHousingDateData(PackageDataEvent pkd, Object pkValue, Map<Object, DynamicObject> inStoreRecordMap,
            SimpleDateFormat format) {
        setDateData(pkd, inStoreRecordMap.get(pkValue), "storagedate", format);
    }

    public void setReceiveDateData(PackageDataEvent pkd, Object pkValue, Map<Object, DynamicObject> lendRecordMap,
            SimpleDateFormat format) {
        setDateData(pkd, lendRecordMap.get(pkValue), "lenddate", format);
    }

    public void setReturnDateData(PackageDataEvent pkd, Object pkValue, Map<Object, DynamicObject> returnRecordMap,
            SimpleDateFormat format) {
        setDateData(pkd, returnRecordMap.get(pkValue), "returndate", format);
    }

    public void setOutBoundDateData(PackageDataEvent pkd, Object pkValue, Map<Object, DynamicObject> outRecordMap,
            SimpleDateFormat format) {
        setDateData(pkd, outRecordMap.get(pkValue), "outdate", format);
    }

    private static void setDateData(PackageDataEvent pkd, DynamicObject record, String dateField, SimpleDateFormat format) {
        // A certificate with no record, or a record without the date, gets an empty cell instead
        // of an error. The format is supplied by the caller.
        Date date = record == null ? null : record.getDate(dateField);
        pkd.setFormatValue(date == null ? null : format.format(date));
    }

    /**
     * 打开焦点行证照的最近一次外事申请单
     */
    public void showForeignApplicationForm(IFormView view) {
        // The view must be a list view, and its focused row's key is taken as the certificate id.
        Object pkId = ((IListView) view).getFocusRowPkId();
        DynamicObject[] certificates = queryDynamicObjById("recentfaid", Collections.singletonList(pkId), null);
        // When no certificate is found, apply id 0 is still queried. If nothing or an unlisted
        // type comes back, no form opens.
        long applyId = certificates.length == 0 ? 0L : certificates[0].getLong("recentfaid");
        DynamicObject[] applies = FA_APPLY_DOMAIN_SERVICE.queryDynamicObjById("applyformtype",
                Collections.singletonList(applyId), null);
        String formId = applies.length == 0 ? null : APPLY_FORMS.get(applies[0].getString("applyformtype"));
        if (formId == null) {
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(applyId);
        // The bill opens read-only in a new main tab.
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /**
     * 多条数据时修正操作结果：错误信息前加上持证人与证照类型，出错的证照不再算作成功，并汇总成功、失败条数
     */
    public void updateOperationResult(OperationResult result, Object[] pkValues) {
        Map<String, String> names = new HashMap<>(16);
        // Names are keyed by id as text, so they match error primary keys whatever their boxed
        // type.
        for (DynamicObject certificate : queryDynamicObjById("filperson,concerttype", Arrays.asList(pkValues), null)) {
            names.put(certificate.getString("id"),
                    certificate.getString("filperson.employee.name") + " " + certificate.getString("concerttype.name"));
        }
        List<IOperateInfo> errors = new ArrayList<>();
        for (IOperateInfo error : result.getAllErrorOrValidateInfo()) {
            String name = names.get(String.valueOf(error.getPkValue()));
            // The new message is the holder name, a space, the type name, then "：" and the
            // original message. Errors for unknown keys keep their text.
            errors.add(name == null ? error : new OperateInfo(error.getPkValue(), name + "：" + error.getMessage()));
        }
        Set<String> failed = errors.stream().map(error -> String.valueOf(error.getPkValue())).collect(Collectors.toSet());
        // A certificate with any error is dropped from the successes, even if the platform listed
        // it there.
        result.getSuccessPkIds().removeIf(pk -> failed.contains(String.valueOf(pk)));
        result.setAllErrorInfo(errors);
        // The validation results are replaced by an empty set, so only the rewritten errors remain
        // reported.
        result.setValidateResult(new ValidateResultCollection());
        // The operation counts as a success when at least one certificate remained successful.
        result.setSuccess(!result.getSuccessPkIds().isEmpty());
        // Failures count distinct keys. With 3 successes and errors on 2 certificates, the message
        // reads 共5条数据，成功3条，失败2条。
        result.setMessage(String.format("共%d条数据，成功%d条，失败%d条。", result.getSuccessPkIds().size() + failed.size(),
                result.getSuccessPkIds().size(), failed.size()));
    }

    /**
     * 打开登记弹窗：成功的证照 id 通过 idList 传入，关闭时回调列表刷新
     */
    public void buildParameter(FormShowParameter parameter, String formId, IListView listView, AbstractListPlugin plugin,
            List<Object> successPkIds) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Keys are converted to Long through their text, so each one must be a number.
        parameter.setCustomParam("idList", successPkIds.stream().map(pk -> Long.valueOf(pk.toString())).collect(Collectors.toList()));
        // CALLBACK_REFRESH is the action id that the plugin's close callback receives.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "CALLBACK_REFRESH"));
        listView.showForm(parameter);
    }

    /** OCR识别及返回的填充：用户上传照片后，按证照类型的识别模板识别，并填入登记页字段 */
    public void OCRIdentify(PropertyChangedArgs args, IFormView view) {
        // Only the first change in the change set is read.
        Object imgPath = args.getChangeSet()[0].getNewValue();
        // Recognition runs only for the face image field when it has a value, and not while the
        // page cache flag CACHE_NO_CHANGE holds "true".
        if (!OcrParamConstants.FIELD_FACE_IMAGE.equals(args.getProperty().getName()) || imgPath == null
            || "true".equals(view.getPageCache().get(CertificateConstants.CACHE_NO_CHANGE))) {
            return;
        }
        // The certificate type id comes from the page cache; without it nothing happens.
        String conCertTypeId = view.getPageCache().get(CertificateConstants.CACHE_CONCERT_TYPE_ID);
        if (conCertTypeId == null) {
            return;
        }
        // tempnumber is the OCR template number of the certificate type.
        String tempNumber = ServiceFactory.getService(BaseDataQueryService.class).getConCertTypeById(Long.parseLong(conCertTypeId)).getString("tempnumber");
        // Without an OCR license for the template number, the upload is left as it is.
        if (!ServiceFactory.getService(CertificateserFormService.class).getOCRLicense(tempNumber)) {
            return;
        }
        view.showLoading(new LocaleString(ResManager.loadKDString("证照内容识别中，请稍候。", "CertificateMgDomainService_1", "sihc-soefam-business")));
        // The finally block hides the loading mask on every path, including the early return and
        // the catch.
        try {
            JSONObject info = ServiceFactory.getService(CertificateApplicationService.class).getCertificateInfoByOCR(CertificateConstants.ENTITY_CERTIFICATE, String.valueOf(imgPath), tempNumber);
            if (info == null) {
                view.showErrorNotification(ResManager.loadKDString("未识别到卡证信息，请确认文件中包含对应卡证。", "CertificateMgDomainService_2", "sihc-soefam-business"));
                return;
            }
            // Values are set in map insertion order, with one setValue call per field.
            recognizedValues(info, tempNumber).forEach(view.getModel()::setValue);
        } catch (Exception e) {
            view.showErrorNotification(ResManager.loadKDString("未识别到卡证信息，请确认文件中包含对应卡证。", "CertificateMgDomainService_2", "sihc-soefam-business"));
            LOG.error("CertificateMgDomainService.OCRIdentify error ", e);
        } finally {
            view.hideLoading();
        }
    }

    /** 识别结果对应的登记页字段值 */
    private static Map<String, Object> recognizedValues(JSONObject info, String tempNumber) throws ParseException {
        Map<String, Object> values = new LinkedHashMap<>();
        // Only two templates map fields. Any other template number returns an empty map and sets
        // nothing.
        if (OcrParamConstants.TEMPLATE_GAT_PASS.equals(tempNumber)) {
            values.put("certnumberreg", info.getString("number"));
            // For example, "2020.01.01-2030.01.01" splits into two dates. A term with
            // dash-separated dates splits into six parts, and both dates are skipped.
            String[] term = info.getString("term").split("-");
            if (term.length == 2) {
                values.put("signdatereg", parseDate(term[0]));
                values.put("pervaldatereg", parseDate(term[1]));
            }
            values.put("signorgreg", info.getString("signorg"));
            values.put("signplacereg", info.getString("signplace"));
        } else if (OcrParamConstants.TEMPLATE_PASSPORT.equals(tempNumber)) {
            values.put("certnumberreg", info.getString("passportNumber"));
            values.put("signdatereg", parseDate(info.getString("issueDate")));
            values.put("pervaldatereg", parseDate(info.getString("expiryDate")));
            values.put("signorgreg", info.getString("authority"));
            values.put("signplacereg", info.getString("issuePlace"));
        }
        return values;
    }

    private static Date parseDate(String text) throws ParseException {
        // The format is chosen by the shape of the text, so text that matches no pattern throws
        // IllegalArgumentException.
        return HRDateTimeUtils.parseDate(text, ServiceFactory.getService(CertificateApplicationService.class).getDateFormat(text));
    }
}
