/*
 * Drives the certificate management menu page. It picks which tab opens first and shows the chosen
 * page inside the "filingslist" container. It also labels each counter with how many certificates
 * are in matching stock statuses. PAGE_MAPPING turns a menu key into the page to show, and
 * TOTAL_FILTER turns a label key into the statuses it counts. doTotalData builds a permission
 * filter from two lookups run in parallel, loads the stockstatus of every visible certificate
 * once, and counts those rows per label. It runs after the parent's own totals and again whenever
 * the refresh_data operation finishes.
 */
package kd.sihc.soefam.formplugin.web.certificate.list;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sihc.soebs.business.thread.SIHCThreadExecutor;
import kd.sihc.soebs.business.thread.SIHCUnifiedTaskTypeEnum;
import kd.sihc.soefam.business.domain.certificate.CertificateMgDomainService;
import kd.sihc.soefam.business.formservice.FilPersonListFormService;
import kd.sihc.soefam.common.enums.CertStockStatusEnum;
import kd.sihc.soefam.common.utils.PermissionUtils;
import kd.sihc.soefam.common.utils.StopWatchUtils;
import kd.sihc.soefam.formplugin.web.common.AbstractMenuListPlugin;

import org.apache.commons.lang3.time.StopWatch;

/**
 * soefam_certificate 证照信息管理-申请&归档&使用&借出 list 页面
 */
public final class CertificateMgMenuPlugin extends AbstractMenuListPlugin {
    private static final Log LOG = LogFactory.getLog(CertificateMgMenuPlugin.class);

    /**
     * Menu keys reach the parent menu plugin through getPageMapping, and showList receives the
     * mapped page name, so a key with no entry here has no page to open.
     */
    public static Map<String, String> PAGE_MAPPING = ImmutableMapUtil.<String, String> builder()
        .put("flexactive0", "soefam_certificatedidno")
        .put("flexactive1", "soefam_certificaterecmenu")
        .put("flexactive2", "soefam_certificateout")
        .build();

    /**
     * Each label key lists the stock statuses its counter includes, and activelabel1 groups
     * STATUS_IN with STATUS_TOOUT. A row counts under every label whose list contains its status.
     */
    public static Map<String, List<String>> TOTAL_FILTER = ImmutableMapUtil
        .<String, List<String>> builder()
        .put("activelabel0", Collections.singletonList(CertStockStatusEnum.STATUS_NOTIN.getKey()))
        .put("activelabel1",
            Arrays.asList(CertStockStatusEnum.STATUS_IN.getKey(), CertStockStatusEnum.STATUS_TOOUT.getKey()) )
        .put("activelabel2", Collections.singletonList(CertStockStatusEnum.STATUS_OUT.getKey()))
        .build();

    private static final CertificateMgDomainService CERTIFICATEMGDOMAINSERVICE = CertificateMgDomainService.init();

    private static final FilPersonListFormService filPersonListFormService = new FilPersonListFormService();

    @Override
    public Map<String, String> getPageMapping() {
        return PAGE_MAPPING;
    }

    @Override
    public String defaultActiveKey() {
        // Workflow parameters win. When flow_cusparam parses to a JSON object holding a
        // defaultActiveMenu, that is used. Otherwise the page's own defaultActiveMenu parameter is
        // used, and failing both, flexactive1, which PAGE_MAPPING sends to
        // soefam_certificaterecmenu.
        Object flowCusParam = getView().getFormShowParameter().getCustomParams()
                .get("flow_cusparam");
        JSONObject resParams = filPersonListFormService.getJsonObjectParams(flowCusParam);
        if ( resParams != null && resParams.get("defaultActiveMenu") != null){
            return resParams.get("defaultActiveMenu").toString();
        }
        Object activeMenuKey = getView().getFormShowParameter().getCustomParams().get("defaultActiveMenu");
        return activeMenuKey !=null ? activeMenuKey.toString() : "flexactive1";
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
    }

    @Override
    public void doTotalData() {
        super.doTotalData();
        StopWatch stopWatch = StopWatchUtils.startWatchTime();
        LOG.info("CertificateMgMenuPlugin.doTotalData init");

        // Reads the menu form's field tree to map each control Id to its display Name. These names
        // become the text in front of the counts written by callTotalData.
        Map<String, Object> certificateMenuMetaMap = EntityMetadataUtil
            .getBillFieldTreeByNumber("soefam_certificatemenu");
        Object metaItems = certificateMenuMetaMap.get("Items");
        Map<String, String> elementNameMap = new HashMap<>(8);
        for (HashMap<String, String> item : (List<HashMap<String, String>>) metaItems) {
            elementNameMap.put(item.get("Id"), item.get("Name"));
        }
        // 增加权限和范围控制
        String appId = getView().getFormShowParameter().getAppId();
        // The permission lookup receives the current user, the app id (falling back to the soefam
        // app when the view has none), the certificate entity, fixed permission identifiers and no
        // extra options.
        Object[] params = new Object[] {RequestContext.get().getCurrUserId(),
            AppMetadataCache.getAppInfo(appId != null ? appId : "soefam").getId(),
            "soefam_certificate", "47150e89000000ac",
            Collections.emptyMap()};
        // The permission filter and the user org list are fetched at the same time on the shared
        // executor and then awaited one after the other. The total wait is therefore about as long
        // as the slower of the two.
        final Future<QFilter> permissionFuture = SIHCThreadExecutor.submit(
            () -> PermissionUtils.getPermissionQFilter(params), SIHCUnifiedTaskTypeEnum.SOEFAM_MENU_LOAD);
        final Future<List<Long>> userOrgFilterFuture = SIHCThreadExecutor.submit(
            filPersonListFormService::getUserOrgFilter, SIHCUnifiedTaskTypeEnum.SOEFAM_MENU_LOAD);
        QFilter permission = null;
        List<Long> userOrgFilter;
        try {
            permission = permissionFuture.get();
        } catch (InterruptedException ex) {
            LOG.error("CertificateMgMenuPlugin.doTotalData permission InterruptedException ", ex);
            // If waiting is interrupted, the failure becomes a business exception with a localized
            // message. A task that fails instead surfaces as a system error.
            throw new KDBizException(
                new ErrorCode("sihc.soefam.interrupted", ResManager.loadKDString("数据获取中断。",
                    "CertificateMgMenuPlugin_0", "sihc-soefam-formplugin")),
                ex);
        } catch (ExecutionException ex) {
            LOG.error("CertificateMgMenuPlugin.doTotalData permission ExecutionException", ex);
            throw new KDBizException(BosErrorCode.systemError, ex.getCause());
        }
        try {
            userOrgFilter = userOrgFilterFuture.get();
        } catch (InterruptedException ex) {
            LOG.error("CertificateMgMenuPlugin.doTotalData userOrgFilter InterruptedException ", ex);
            throw new KDBizException(
                new ErrorCode("sihc.soefam.interrupted", ResManager.loadKDString("数据获取中断。",
                    "CertificateMgMenuPlugin_0", "sihc-soefam-formplugin")),
                ex);
        } catch (ExecutionException ex) {
            LOG.error("CertificateMgMenuPlugin.doTotalData userOrgFilter ExecutionException", ex);
            throw new KDBizException(BosErrorCode.systemError, ex);
        }
        QFilter permFilter = null;
        // The org-based permission filter on the certificate's org field is added only when the
        // org lookup returned a list.
        if ( userOrgFilter != null ){
            permFilter = PermissionUtils.getUserHasPermOrgs(
                    "soefam_certificate", "org");
        }
        StopWatchUtils.stopWatchTime(stopWatch, CertificateMgMenuPlugin.class, "doTotalData",
            "permission and userOrgFilter");

        // The two initdatasource conditions are OR-ed so rows with either value pass. The
        // permission filter and, when present, the org filter are then AND-ed onto that.
        QFilter initDataFilter = new QFilter("initdatasource", "=", "1");
        QFilter notInitDataFilter = new QFilter("initdatasource", "!=", "1");
        initDataFilter.or(notInitDataFilter);
        initDataFilter.and(permission);
        if ( permFilter != null) {
            initDataFilter.and(permFilter);
        }

        // The watch is restarted so the second timing covers only the query and the counting.
        stopWatch.reset();
        stopWatch.start();
        // Only stockstatus is loaded, in a single query that every label count then reuses,
        // instead of one query per label.
        DynamicObjectCollection certificateQueryList = CERTIFICATEMGDOMAINSERVICE
            .queryOriginalCollection("stockstatus", initDataFilter.toArray());
        for (Map.Entry<String, List<String>> next : TOTAL_FILTER.entrySet()) {
            List<String> filterStatusList = next.getValue();
            // Example: for loaded statuses STATUS_IN, STATUS_TOOUT and STATUS_NOTIN, activelabel1
            // counts 2, activelabel0 counts 1 and activelabel2 counts 0.
            long totalNum = certificateQueryList.stream().parallel()
                .filter(dynamicObject -> {
                    String stockStatus = dynamicObject.getString("stockstatus");
                    return filterStatusList.contains(stockStatus);
                }).count();
            callTotalData(elementNameMap, next.getKey(), totalNum);
        }
        StopWatchUtils.stopWatchTime(stopWatch, CertificateMgMenuPlugin.class, "doTotalData",
            "totalData end");
    }

    /**
     * The label becomes the control's menu name plus the count, so a name X with 3 matching rows
     * shows "X ( 3 ) ".
     */
    private void callTotalData(Map<String, String> elementNameMap, String key, long totalNum) {
        getView().getModel().setValue(key,
            elementNameMap.get(key) + " ( " + totalNum + " ) ");
    }

    @Override
    protected void showList(String pageName, String targetKey) {
        // The received-menu page is opened as a plain form that is given activeStatusInMenu. Every
        // other page opens as a standard bos_list over the mapped bill.
        if ("soefam_certificaterecmenu".equals(pageName)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey("filingslist");
            parameter.setFormId(pageName);
            Object flowCusParam = getView().getFormShowParameter().getCustomParams()
                    .get("flow_cusparam");
            JSONObject resParams = filPersonListFormService.getJsonObjectParams(flowCusParam);
            // As in defaultActiveKey, workflow parameters take priority. Otherwise the page's own
            // activeStatusInMenu is forwarded, and only when it is set.
            if ( resParams != null){
                parameter.setCustomParam("activeStatusInMenu",resParams.get("activeStatusInMenu"));
            } else {
                Optional.ofNullable(getView().getFormShowParameter().
                   getCustomParam("activeStatusInMenu"))
                .ifPresent(tabKey -> parameter.setCustomParam("activeStatusInMenu",tabKey));
            }
            getView().showForm(parameter);
        } else {
            ListShowParameter parameter = new ListShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey("filingslist");
            parameter.setBillFormId(pageName);
            parameter.setFormId("bos_list");
            getView().showForm(parameter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // refresh_data recounts every label after the parent has handled the operation.
        if ("refresh_data".equals(operateKey)) {
            doTotalData();
        }
    }
}
