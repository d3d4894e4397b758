/*
 * Backs a certificate list view: it sets the row order, lets a domain service lock columns, and
 * fills several computed columns for each row. Before a page is packaged, beforePackageData loads
 * the visible certificates' latest application form types and their latest in-storage, lend,
 * return and outbound records in parallel into instance maps. packageData then reads those maps
 * cell by cell, so it depends on beforePackageData having run for the same page. After list
 * operations it opens a registration dialog for the rows that succeeded, and refreshes when that
 * dialog calls back. During export it rewrites application-type codes into readable labels.
 */
package kd.sihc.soefam.formplugin.web.certificate.list;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.sihc.soebs.business.thread.SIHCThreadExecutor;
import kd.sihc.soebs.business.thread.SIHCUnifiedTaskTypeEnum;
import kd.sihc.soefam.business.application.external.inte.InternationService;
import kd.sihc.soefam.business.domain.certificate.CertificateMgDomainService;
import kd.sihc.soefam.business.domain.faapply.FaApplyDomainService;
import kd.sihc.soefam.common.utils.StopWatchUtils;

import org.apache.commons.lang3.time.StopWatch;

/**
 * @desc: 证件信息列表监听
 */
public final class CertificateMgListPlugin extends AbstractListPlugin implements HRExportPlugin {

    /**
     * Static, so one domain-service instance is shared by every plugin instance; it runs the
     * queries and writes the formatted cell values.
     */
    private static final CertificateMgDomainService CERTIFICATEMGDOMAINSERVICE = CertificateMgDomainService.init();

    private static final FaApplyDomainService APPLYDOMAINSERVICE = new FaApplyDomainService();

    /**
     * Keyed by certificate id, because queryValidData is given "certificate.id" as its key field.
     * Empty until the first beforePackageData replaces it wholesale.
     */
    private Map<Object, DynamicObject> inStoreRecordMap = new ConcurrentHashMap<>(8);

    private Map<Object, DynamicObject> lendRecordMap = new ConcurrentHashMap<>(8);

    private Map<Object, DynamicObject> returnRecordMap = new ConcurrentHashMap<>(8);

    private Map<Object, DynamicObject> outRecordMap = new ConcurrentHashMap<>(8);

    /**
     * Certificate id to its recentfaid, the latest application id, for the recentfatext column.
     * Rebuilt on every page load.
     */
    private Map<Object, Long> certAndApplyMap = new ConcurrentHashMap<>(8);

    /**
     * Application id to its applyformtype; used together with certAndApplyMap to resolve a
     * certificate's form type in two lookups.
     */
    private Map<Long, String> applyFormTypeMap = new ConcurrentHashMap<>(8);

    private static final Log LOG = LogFactory.getLog(CertificateMgListPlugin.class);

    /**
     * Fallback pattern used when InternationService returns null. Once a non-null format has
     * replaced it, later null results keep that earlier format rather than reverting.
     */
    private String defaultDateFormat = "yyyy-MM-dd";

    /**
     * Null until beforePackageData builds it. packageData passes it to every date column.
     */
    private SimpleDateFormat simpleDateFormat;

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Sorts by rule sort number, then user sort number, then person type number, all
        // ascending. Rows tie-broken by these then use iregscopedate descending, and filperson
        // last.
        event.setOrderBy("filperson.cadrefile.rulesortnum asc,filperson.cadrefile.usersortnum asc,filperson.recpersontype.number asc,filperson.iregscopedate desc,filperson asc");
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // The cast requires this plugin to be attached to a ListView.
        CERTIFICATEMGDOMAINSERVICE.lockListField(args, (ListView) this.getView());
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        super.beforePackageData(e);
        StopWatch stopWatch = StopWatchUtils.startWatchTime();
        // Only the current page's primary keys are collected, so every query below is bounded by
        // the visible rows.
        List<Object> pkIdList = e.getPageData().stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());

        // Shared base filter for the registration queries: the page's certificates, restricted to
        // records whose latestrecord flag is 1.
        QFilter qFilter = new QFilter("certificate", "in", pkIdList);
        qFilter.and("latestrecord", "=", "1");

        // 这里是拿证件信息的最新一次出境申请，对应出境单据类型（不出国（境）申请单/因私出国（境）申请单/因公出国（境）申请单）要展示不同的单号
        DynamicObject[] certificateObjList = CERTIFICATEMGDOMAINSERVICE.queryDynamicObjById("recentfaid",
                pkIdList, null);
        // Certificates whose recentfaid is 0 are left out of the map; on a duplicate id the first
        // value is kept. Example: rows (1, 55) and (2, 0) give {1=55}.
        certAndApplyMap = Arrays.stream(certificateObjList).filter(dynamicObject -> dynamicObject.getLong("recentfaid")
                != 0).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject ->
                dynamicObject.getLong("recentfaid"), (v1, v2) -> v1));
        // Unlike the map above, this list keeps zero ids, so they are also passed to the
        // application query.
        List<Long> recentIdList = Arrays.stream(certificateObjList).map(dynamicObject -> dynamicObject.getLong(
                "recentfaid")).collect(Collectors.toList());

        // All five queries go to the executor under the same task type so they can run
        // concurrently; this thread blocks later in the get calls.
        Future<DynamicObject[]> applicationObjListFuture = SIHCThreadExecutor.submit(
                () -> APPLYDOMAINSERVICE.queryDynamicObjById("applyformtype",
                        recentIdList, null), SIHCUnifiedTaskTypeEnum.SOEFAM_CERT_LOAD);
        Future<Map<Object, DynamicObject>> inStoreRecordMapFuture = SIHCThreadExecutor.submit(() ->
                CERTIFICATEMGDOMAINSERVICE.queryValidData("soefam_certinreg", qFilter,
                        "storagedate,certificate", "certificate.id"), SIHCUnifiedTaskTypeEnum.SOEFAM_CERT_LOAD);
        // The lend query needs an extra registerstate = 1 condition. It works on a copy so the
        // shared qFilter, captured by the other concurrently running lambdas, is not changed.
        QFilter copyQFilter = qFilter.copy();
        copyQFilter.and("registerstate", "=", "1");
        Future<Map<Object, DynamicObject>> lendRecordMapFuture = SIHCThreadExecutor.submit(() ->
                CERTIFICATEMGDOMAINSERVICE.queryValidData("soefam_certlentoutreg", copyQFilter,
                        "lenddate,certificate", "certificate.id"), SIHCUnifiedTaskTypeEnum.SOEFAM_CERT_LOAD);
        Future<Map<Object, DynamicObject>> returnRecordMapFuture = SIHCThreadExecutor.submit(() ->
                CERTIFICATEMGDOMAINSERVICE.queryValidData("soefam_certreturnreg", qFilter,
                        "returndate,certificate", "certificate.id"), SIHCUnifiedTaskTypeEnum.SOEFAM_CERT_LOAD);
        Future<Map<Object, DynamicObject>> outRecordMapFuture = SIHCThreadExecutor.submit(() ->
                CERTIFICATEMGDOMAINSERVICE.queryValidData("soefam_certoutreg", qFilter,
                        "outdate,certificate", "certificate.id"), SIHCUnifiedTaskTypeEnum.SOEFAM_CERT_LOAD);

        // This empty array is always replaced by the future's result or left behind by a thrown
        // exception.
        DynamicObject[] applicationObjList = new DynamicObject[0];
        // An interruption becomes a business exception with a localized message; a failure inside
        // the task becomes systemError. Both abort page loading.
        try {
            applicationObjList = applicationObjListFuture.get();
        } catch (InterruptedException ex) {
            LOG.error("CertificateMgListPlugin.beforePackageData applicationObjList InterruptedException ", ex);
            throw new KDBizException(new ErrorCode("sihc.soefam.interrupted",
                    ResManager.loadKDString("数据获取中断。",
                            "CertificateMgListPlugin_3", "sihc-soefam-formplugin")), ex);
        } catch (ExecutionException ex) {
            LOG.error("CertificateMgListPlugin.beforePackageData applicationObjList ExecutionException", ex);
            throw new KDBizException(BosErrorCode.systemError, ex);
        }
        // Application id to form type; on a duplicate id the first value wins.
        applyFormTypeMap =
                Arrays.stream(applicationObjList).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id")
                        , dynamicObject -> dynamicObject.getString("applyformtype"), (v1, v2) -> v1));

        // The futures are awaited one at a time. If one throws, beforePackageData exits and the
        // maps after it are not reassigned for this page.
        inStoreRecordMap = getFuture(inStoreRecordMapFuture);

        lendRecordMap = getFuture(lendRecordMapFuture);

        returnRecordMap = getFuture(returnRecordMapFuture);

        outRecordMap = getFuture(outRecordMapFuture);
        // A null result keeps the current defaultDateFormat, which may be a format set by an
        // earlier page.
        String dateFormat = InternationService.getDateFormat();
        Optional.ofNullable(dateFormat).ifPresent(format -> defaultDateFormat = format);
        simpleDateFormat = new SimpleDateFormat(defaultDateFormat);
        // Records how long the whole preload took, for performance logging.
        StopWatchUtils.stopWatchTime(stopWatch, CertificateMgListPlugin.class, "beforePackageData", null);
    }

    /**
     * 获取异步数据
     *
     * @param future
     * @return java.util.Map<java.lang.Object, kd.bos.dataentity.entity.DynamicObject>
     */
    public Map<Object, DynamicObject> getFuture(Future<Map<Object, DynamicObject>> future) {
        // Same error translation as for the application future: interruption gives a localized
        // business error and execution failure gives systemError. The raw exception is logged
        // first.
        Map<Object, DynamicObject> recordMap;
        try {
            recordMap = future.get();
        } catch (InterruptedException ex) {
            LOG.error("CertificateMgListPlugin.beforePackageData InterruptedException ", ex);
            throw new KDBizException(new ErrorCode("sihc.soefam.interrupted",
                    ResManager.loadKDString("数据获取中断。",
                            "CertificateMgListPlugin_3", "sihc-soefam-formplugin")), ex);
        } catch (ExecutionException ex) {
            LOG.error("CertificateMgListPlugin.beforePackageData ExecutionException", ex);
            throw new KDBizException(BosErrorCode.systemError, ex);
        }
        return recordMap;
    }

    @Override
    public void packageData(PackageDataEvent pkd) {
        super.packageData(pkd);
        // The event source is the column currently being packaged. Its field key decides which map
        // fills the cell.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) pkd.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object pkValue = pkd.getRowData().getPkValue();
        setPackageData(pkd, fieldKey, pkValue);
    }

    public void setPackageData(PackageDataEvent pkd, String fieldKey, Object pkValue) {
        // Only these five computed columns are handled. Every other column keeps the value the
        // superclass packaged.
        switch (fieldKey) {
            case "recentfatext":
                // Resolved in two steps: certificate id to application id through certAndApplyMap,
                // then application id to form type through applyFormTypeMap.
                CERTIFICATEMGDOMAINSERVICE.setForeignApplicationData(pkd, pkValue, certAndApplyMap, applyFormTypeMap);
                break;
            case "warehousingdate":
                CERTIFICATEMGDOMAINSERVICE.setWareHousingDateData(pkd, pkValue, inStoreRecordMap, simpleDateFormat);
                break;
            case "receivedate":
                CERTIFICATEMGDOMAINSERVICE.setReceiveDateData(pkd, pkValue, lendRecordMap, simpleDateFormat);
                break;
            case "returndate":
                CERTIFICATEMGDOMAINSERVICE.setReturnDateData(pkd, pkValue, returnRecordMap, simpleDateFormat);
                break;
            case "outdate":
                CERTIFICATEMGDOMAINSERVICE.setOutBoundDateData(pkd, pkValue, outRecordMap, simpleDateFormat);
                break;
            default:
                break;
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        if ("recentfatext".equals(fieldName)) {
            // Cancelling suppresses the default hyperlink behaviour, so only the domain service's
            // application form is opened.
            args.setCancel(true);
            CERTIFICATEMGDOMAINSERVICE.showForeignApplicationForm(this.getView());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // On refresh, the parent view is asked to refresh_data as well. sendFormAction pushes that
        // queued parent action to the client.
        if ("refresh".equals(((FormOperate) args.getSource()).getOperateKey())) {
            if (getView().getParentView() != null) {
                getView().getParentView().invokeOperation("refresh_data");
                this.getView().sendFormAction(getView().getParentView());
            }
        }

        if (null == operationResult) {
            return;
        }

        // If at least one row succeeded, the whole result is forced to success and its errors and
        // validation results are cleared. Example: three rows selected, two pass, so the dialog
        // opens for those two and no error is shown for the third.
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        if (null != successPkIds && successPkIds.size() > 0) {
            operationResult.setSuccess(true);
            operationResult.setAllErrorInfo(Collections.emptyList());
            operationResult.setValidateResult(new ValidateResultCollection());
        }

        // 简单操作
        if (operationResult.isSuccess()) {
            doOperationHelper(args, successPkIds);
        } else {
            // Failure path: with exactly one selected row the result is left as the framework
            // produced it. With several rows the domain service rewrites it using the selected
            // keys.
            Object[] primaryKeyValue = getSelectedRows().getPrimaryKeyValues();
            if (primaryKeyValue.length == 1) {
                return;
            }
            CERTIFICATEMGDOMAINSERVICE.updateOperationResult(operationResult, primaryKeyValue);
        }
    }

    private void doOperationHelper(AfterDoOperationEventArgs args, List<Object> successPkIds) {
        FormShowParameter parameter;
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // Each operation key selects the registration box form to open. Only the successful
        // primary keys are passed along with the list view and this plugin to buildParameter.
        // Unlisted keys do nothing.
        switch (operateKey) {
            case "regloan":
                parameter = new FormShowParameter();
                CERTIFICATEMGDOMAINSERVICE.buildParameter(parameter,
                        "soefam_certlentoutregbox", (IListView) getView(), this,
                        successPkIds);
                break;
            case "regstore":
                parameter = new FormShowParameter();
                CERTIFICATEMGDOMAINSERVICE.buildParameter(parameter, "soefam_certinregbox",
                        (IListView) getView(), this, successPkIds);
                break;
            case "notinreg":
                parameter = new FormShowParameter();
                CERTIFICATEMGDOMAINSERVICE.buildParameter(parameter,
                        "soefam_certnotinregbox", (IListView) getView(), this,
                        successPkIds);
                break;
            case "replace":
                parameter = new FormShowParameter();
                CERTIFICATEMGDOMAINSERVICE.buildParameter(parameter,
                        "soefam_certreplaceregbox", (IListView) getView(),
                        this, successPkIds);
                break;
            case "returnreg":
                parameter = new FormShowParameter();
                CERTIFICATEMGDOMAINSERVICE.buildParameter(parameter,
                        "soefam_certreturnregbox", (IListView) getView(), this,
                        successPkIds);
                break;
            case "regterminloan":
                parameter = new FormShowParameter();
                CERTIFICATEMGDOMAINSERVICE.buildParameter(parameter,
                        "soefam_certoverregbox", (IListView) getView(), this,
                        successPkIds);
                break;
            case "outreg":
                parameter = new FormShowParameter();
                CERTIFICATEMGDOMAINSERVICE.buildParameter(parameter, "soefam_certoutregbox",
                        (IListView) getView(), this, successPkIds);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // CALLBACK_REFRESH is the action id handled on close. This list reruns its refresh
        // operation, which, through afterDoOperation, also refreshes any parent view; the parent
        // is then refreshed directly here too.
        if ("CALLBACK_REFRESH".equals(actionId)) {
            this.getView().invokeOperation("refresh");
            if (getView().getParentView() != null) {
                getView().getParentView().invokeOperation("refresh_data");
                this.getView().sendFormAction(getView().getParentView());
            }
        }
    }

    @Override
    public void beforeWriteData(BeforeWriteDataEventArgs args) {
        HRExportPlugin.super.beforeWriteData(args);
        // Export hook: each row is a list of cell values in the same order as fieldCaptions. Both
        // must be present or the rows are left untouched.
        List<List<Object>> listDataRows = args.getListDataRows();
        List<KeyValue> fieldCaptions = args.getFieldCaptions();

        if (listDataRows == null || fieldCaptions == null) {
            return;
        }
        // If no caption has key recentfatext, the rows are left untouched. If several match, the
        // last one wins.
        int seq = -1;
        for (int index = 0; index < fieldCaptions.size(); index++) {
            String key = fieldCaptions.get(index).key;
            if ("recentfatext".equals(key)) {
                seq = index;
            }
        }
        if (seq < 0) {
            return;
        }
        // Rows are changed in place through set. A row shorter than seq + 1 would throw.
        for (List<Object> listDataRow : listDataRows) {
            Object object = listDataRow.get(seq);
            LOG.info("CertificateMgListPlugin , object is {} ", object);
            LOG.info("CertificateMgListPlugin , seq is {} ", seq);
            if (null == object) {
                continue;
            }
            // Only the exact codes A, B and C are replaced, each with its localized
            // application-form label. Any other non-null value is exported unchanged.
            if ("A".equals(object)) {
                String recentFaIdName = ResManager.loadKDString("不出国（境）申请单", "CertificateMgListPlugin_0",
                        "sihc-soefam-formplugin");
                listDataRow.set(seq, recentFaIdName);
            } else if ("B".equals(object)) {
                String recentFaIdName = ResManager.loadKDString("因私出国（境）申请单", "CertificateMgListPlugin_1",
                        "sihc-soefam-formplugin");
                listDataRow.set(seq, recentFaIdName);
            } else if ("C".equals(object)) {
                String recentFaIdName = ResManager.loadKDString("因公出国（境）申请单", "CertificateMgListPlugin_2",
                        "sihc-soefam-formplugin");
                listDataRow.set(seq, recentFaIdName);
            }
        }
    }
}
