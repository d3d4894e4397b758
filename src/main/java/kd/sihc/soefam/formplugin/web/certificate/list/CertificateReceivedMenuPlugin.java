/*
 * Drives the certificate center tab menu. Each tab key maps to a list form, and showList opens
 * that form inside the "filingslist" container. doTotalData builds a filter from the user's
 * permissions and organizations, queries the stock and manage status of every matching certificate
 * once, and counts the results in memory for each status group. It then writes each count into
 * that group's text field as "Name ( n )". The permission and organization filters are fetched at
 * the same time on worker threads. A "refresh_data" operation recounts the totals and tells the
 * parent view to refresh as well.
 */
package kd.sihc.soefam.formplugin.web.certificate.list;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sihc.soebs.business.thread.SIHCThreadExecutor;
import kd.sihc.soebs.business.thread.SIHCUnifiedTaskTypeEnum;
import kd.sihc.soefam.business.domain.certificate.CertificateMgDomainService;
import kd.sihc.soefam.common.enums.CertManageStatusEnum;
import kd.sihc.soefam.common.enums.CertStockStatusEnum;
import kd.sihc.soefam.common.utils.PermissionUtils;
import kd.sihc.soefam.common.utils.StopWatchUtils;
import kd.sihc.soefam.formplugin.web.common.AbstractMenuListPlugin;

import org.apache.commons.lang3.time.StopWatch;

/**
 * <p>
 * 证书管理: 证书中心菜单插件
 *
 * @title: CertificateReceivedMenuPlugin
 */
public final class CertificateReceivedMenuPlugin extends AbstractMenuListPlugin {

    private static final Log LOG = LogFactory.getLog(CertificateReceivedMenuPlugin.class);

    /**
     * Maps each tab key to the list form id it opens, and is returned by getPageMapping.
     */
    private static Map<String, String> PAGE_MAPPING = ImmutableMapUtil.<String, String>builder()
            .put("tabnolimit", "soefam_certificatereceive")
            .put("tablend", "soefam_certificatelend")
            .put("tabreturn", "soefam_certificatereturn")
            .put("tabshipout", "soefam_certificateshipout")
            .build();

    /**
     * Maps each count text field to a status field and the status values that count toward it. The
     * groups overlap: a certificate whose stock status is STATUS_TOOUT is counted in both
     * text_nolimit and text_shipout.
     */
    private static Map<String, Map.Entry<String, List<String>>> TOTAL_FILTER = ImmutableMapUtil.<String, Map.Entry<String, List<String>>>builder()
            .put("text_nolimit", Maps.immutableEntry("stockstatus", Arrays.asList(CertStockStatusEnum.STATUS_IN.getKey(), CertStockStatusEnum.STATUS_TOOUT.getKey())))
            .put("text_lend", Maps.immutableEntry("managestatus", Collections.singletonList(CertManageStatusEnum.STATUS_TOLENTOUT.getKey())))
            .put("text_return", Maps.immutableEntry("managestatus", Collections.singletonList(CertManageStatusEnum.STATUS_TORETURN.getKey())))
            .put("text_shipout", Maps.immutableEntry("stockstatus", Collections.singletonList(CertStockStatusEnum.STATUS_TOOUT.getKey())))
            .build();

    private static final CertificateMgDomainService CERTIFICATEMGDOMAINSERVICE = CertificateMgDomainService.init();

    @Override
    public Map<String, String> getPageMapping() {
        return PAGE_MAPPING;
    }

    @Override
    public String defaultActiveKey() {
        // The form that opens this menu can choose the first tab through the "activeStatusInMenu"
        // custom parameter. Without it, "tabnolimit" is used.
        Object activeMenuKey = getView().getFormShowParameter().getCustomParam("activeStatusInMenu");
        return activeMenuKey != null ? activeMenuKey.toString() : "tabnolimit";
    }

    @Override
    public String getActiveStyle() {
        return "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgY29sb3I6IHZhcigtLXRoZW1lLWNvbG9yKTtcbiAgYm9yZGVyLWJvdHRvbTogMnB4IHNvbGlkIHZhcigtLXRoZW1lLWNvbG9yKSAhaW1wb3J0YW50O1xufVxuIn0=";
    }

    @Override
    public String getNoActiveStyle() {
        return "eyJ0eXBlIjowLCJjb250ZW50IjoiJDpob3ZlcntcbiAgY29sb3I6IHZhcigtLXRoZW1lLWNvbG9yKTtcbiAgYm9yZGVyLWJvdHRvbTogMnB4IHNvbGlkIHZhcigtLXRoZW1lLWNvbG9yKSAhaW1wb3J0YW50O1xufVxuIn0=";
    }

    @Override
    public void refreshParentView() {
        // Without a parent view there is nothing to refresh, so the call does nothing.
        if (this.getView().getParentView() != null) {
            // 调用主界面刷新
            this.getView().getParentView().invokeOperation("refresh_data");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    @Override
    public void doTotalData() {
        StopWatch stopWatch = StopWatchUtils.startWatchTime();
        // 获取菜单的翻译值
        Map<String, Object> certificateMenuMetaMap = EntityMetadataUtil.getBillFieldTreeByNumber("soefam_certificaterecmenu");
        Object metaItems = certificateMenuMetaMap.get("Items");
        Map<String, String> elementNameMap = new HashMap<>(8);
        for (HashMap<String, String> item : (List<HashMap<String, String>>) metaItems) {
            elementNameMap.put(item.get("Id"), item.get("Name"));
        }

        // 筛选权限和系统过滤条件
        String appId = this.getView().getFormShowParameter().getAppId();
        // The parameters are the current user, the app's id (falling back to "soefam" when the
        // show parameter carries no app id), the certificate entity, a permission item id and an
        // empty map.
        Object[] params = {RequestContext.get().getCurrUserId(), AppMetadataCache.getAppInfo(appId != null ? appId : "soefam").getId(),
                "soefam_certificate", "47150e89000000ac", Collections.emptyMap()};
        // Both tasks are submitted before either result is awaited, so the two lookups run at the
        // same time and the get calls below block until each one finishes.
        Future<QFilter> permissionFuture = SIHCThreadExecutor.submit(() -> PermissionUtils.getPermissionQFilter(params), SIHCUnifiedTaskTypeEnum.SOEFAM_MENU_LOAD);
        Future<QFilter> userOrgFilterFuture = SIHCThreadExecutor.submit(() -> PermissionUtils.getUserHasPermOrgs("soefam_certificate", "org"), SIHCUnifiedTaskTypeEnum.SOEFAM_MENU_LOAD);
        // 获取用户有权限的档案的过滤条件
        QFilter permission = null;
        try {
            // An interruption becomes a KDBizException with a localized message. A failure inside
            // the task becomes a KDBizException with systemError, and the cause is kept in both
            // cases.
            permission = permissionFuture.get();
        } catch (InterruptedException ex) {
            LOG.error("CertificateReceivedMenuPlugin.doTotalData permission InterruptedException ", ex);
            throw new KDBizException(new ErrorCode("sihc.soefam.interrupted", ResManager.loadKDString("数据获取中断。", "CertificateReceivedMenuPlugin_0", "sihc-soefam-formplugin")), ex);
        } catch (ExecutionException ex) {
            LOG.error("CertificateReceivedMenuPlugin.doTotalData permission ExecutionException", ex);
            throw new KDBizException(BosErrorCode.systemError, ex);
        }
        LOG.info("CertificateReceivedMenuPlugin.doTotalData permission : {}", permission);
        // 获取用户有权限的组织过滤条件
        QFilter orgFilter = null;
        try {
            orgFilter = userOrgFilterFuture.get();
        } catch (InterruptedException ex) {
            LOG.error("CertificateReceivedMenuPlugin.doTotalData orgFilter InterruptedException ", ex);
            LOG.error("CertificateReceivedMenuPlugin.doTotalData permission InterruptedException ", ex);
            throw new KDBizException(new ErrorCode("sihc.soefam.interrupted", ResManager.loadKDString("数据获取中断。", "CertificateReceivedMenuPlugin_0", "sihc-soefam-formplugin")), ex);
        } catch (ExecutionException ex) {
            LOG.error("CertificateReceivedMenuPlugin.doTotalData orgFilter ExecutionException", ex);
            throw new KDBizException(BosErrorCode.systemError, ex);
        }

        // 初始档案的过滤
        QFilter initDataFilter = new QFilter("initdatasource", "=", "1");
        QFilter notInitDataFilter = new QFilter("initdatasource", "!=", "1");
        initDataFilter.or(notInitDataFilter);
        initDataFilter.and(permission);
        // The permission filter is always added. The organization filter is added only when its
        // lookup returned one.
        if (orgFilter != null) {
            initDataFilter.and(orgFilter);
        }
        // 查询满足条件的证书状态列表
        DynamicObjectCollection certificateQueryList = CERTIFICATEMGDOMAINSERVICE.queryOriginalCollection("stockstatus,managestatus", initDataFilter.toArray());
        for (Map.Entry<String, Map.Entry<String, List<String>>> next : TOTAL_FILTER.entrySet()) {
            Map.Entry<String, List<String>> statusFilter = next.getValue();
            // 获取符合条件的数量
            long totalNum = certificateQueryList.stream().filter(dynamicObject -> {
                String status = dynamicObject.getString(statusFilter.getKey());
                return statusFilter.getValue().contains(status);
            }).count();
            // 设置多语言翻译值数量填充
            callTotalData(elementNameMap, next.getKey(), totalNum);
        }
        StopWatchUtils.stopWatchTime(stopWatch, CertificateReceivedMenuPlugin.class, "initTabPage", null);
    }

    @Override
    protected void showList(String pageName, String actionKey) {
        // The list form named by pageName opens inside the "filingslist" container as a "bos_list"
        // form.
        ListShowParameter parameter = new ListShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("filingslist");
        parameter.setBillFormId(pageName);
        parameter.setFormId("bos_list");
        getView().showForm(parameter);
    }

    private void callTotalData(Map<String, String> elementNameMap, String key, long totalNum) {
        // Writes the label followed by the count into the text field. For example, Name "Lend" and
        // a count of 3 give "Lend ( 3 ) ".
        getView().getModel().setValue(key, elementNameMap.get(key) + " ( " + totalNum + " ) ");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // A "refresh_data" operation recounts the totals first and then passes the same operation
        // on to the parent view, where there is one, which is sent to the client with
        // sendFormAction.
        if ("refresh_data".equals(operateKey)) {
            doTotalData();
            // 调用主界面刷新
            refreshParentView();
        }
    }
}
