/*
 * Shows the tab strip of the filing-person form, with one tab per group of filing statuses, and
 * opens the matching list in the filingslist container. Each tab carries a record count.
 * doTotalData fetches the data-permission filter and the permitted-org filter in parallel, then
 * runs a single query over the filing records and counts rows per status group in memory. On
 * refresh_data it also asks its parent view to recount, which keeps the outer menu's labels in
 * step with these tabs.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg.list;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sihc.soebs.business.thread.SIHCThreadExecutor;
import kd.sihc.soebs.business.thread.SIHCUnifiedTaskTypeEnum;
import kd.sihc.soefam.business.domain.filingspersonmg.FilPersonMgDomainService;
import kd.sihc.soefam.common.enums.FilingStatusEnum;
import kd.sihc.soefam.common.utils.PermissionUtils;
import kd.sihc.soefam.formplugin.web.common.AbstractMenuListPlugin;

public final class FilPersonManageMenuPlugin extends AbstractMenuListPlugin {

    private static final Log LOG = LogFactory.getLog(FilPersonManageMenuPlugin.class);

    /**
     * Maps tab keys to list forms. tab_alldata is also the fallback starting tab in
     * defaultActiveKey.
     */
    static Map<String, String> PAGE_MAPPING = ImmutableMapUtil.builder().put("tab_alldata", "soefam_filpermannolimit")
            .put("tab_unregistered", "soefam_filpermannofil").put("tab_recorded", "soefam_filpermanlarfil")
            .put("tab_pendtermfiling", "soefam_filpermanpenterfil")
            .put("tab_cancelfiling", "soefam_filpermanlarterfil").build();

    /**
     * Maps each count field to the status codes it counts. text_recorded holds both RECORDED and
     * PEND_TERM_FILING, so a row pending termination is counted under text_recorded and under
     * text_pendtermfiling. text_alldata counts every status code.
     */
    public static Map<String, List<String>> TOTAL_FILTER = ImmutableMapUtil.builder()
            .put("text_alldata", Arrays.stream(FilingStatusEnum.values()).map(filingStatusEnum -> filingStatusEnum.code)
                    .collect(Collectors.toList()))
            .put("text_unregistered", Collections.singletonList(FilingStatusEnum.UNREGISTERED.code))
            .put("text_recorded", Arrays.asList(FilingStatusEnum.RECORDED.code, FilingStatusEnum.PEND_TERM_FILING.code))
            .put("text_pendtermfiling", Collections.singletonList(FilingStatusEnum.PEND_TERM_FILING.code))
            .put("text_cancelfiling", Collections.singletonList(FilingStatusEnum.CANCEL_FILING.code)).build();

    private static final FilPersonMgDomainService PERSON_MG_DOMAIN_SERVICE = FilPersonMgDomainService.init();

    @Override
    public Map<String, String> getPageMapping() {
        return PAGE_MAPPING;
    }

    @Override
    public String defaultActiveKey() {
        // The activeTabMenu parameter forwarded by FilPersonManageMenuListPlugin picks the
        // starting tab.
        Object activeMenuKey = this.getView().getFormShowParameter().getCustomParam("activeTabMenu");
        return activeMenuKey != null ? activeMenuKey.toString() : "tab_alldata";
    }

    /**
     * The active and inactive tab styles are fixed opaque strings returned to the base class
     * unchanged.
     */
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
        // Does nothing when the form has no parent. Otherwise the parent recounts, and
        // sendFormAction pushes the parent's updated labels to the client.
        if (this.getView().getParentView() != null) {
            this.getView().getParentView().invokeOperation("refresh_data");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    @Override
    protected void showList(String pageName,String targetKey){
        ListShowParameter parameter = new ListShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.InContainer);

        // recpersontype and filingstatus are forwarded only when targetKey equals the requested
        // activeTabMenu. Any other tab opens without these filters.
        Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("activeTabMenu"))
            .ifPresent(tabKey -> {
                if (tabKey.equals(targetKey)) {
                    Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("recpersontype"))
                        .ifPresent(personType -> parameter.setCustomParam("recpersontype", personType));
                    // 过滤不同页面加载数据。
                    Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("filingstatus"))
                        .ifPresent(filingStatus -> parameter.setCustomParam("filingstatus", filingStatus));
                }
            });

        parameter.setBillFormId(pageName);
        parameter.getOpenStyle().setTargetKey("filingslist");
        parameter.setFormId("bos_list");
        this.getView().showForm(parameter);
    }

    @Override
    public void doTotalData() {
        // 查询备案的单据的 entity_id 字段的hashMap结构
        Map<String, Object> filPerMenuMetaMap = EntityMetadataUtil.getBillFieldTreeByNumber("soefam_filpermenu");
        // 获取菜单关于里面的动态菜单内容
        Object metaItems = filPerMenuMetaMap.get("Items");
        // Maps element Ids to Names from the soefam_filpermenu metadata for the count labels.
        Map<String,String> elementNameMap = new HashMap<>(8);
        for (HashMap<String,String> item : (List<HashMap<String,String>>)metaItems) {
            elementNameMap.put(item.get("Id"),item.get("Name"));
        }
        LOG.info("CertificateReceivedMenuPlugin.doTotalData elementNameMap : {}", elementNameMap);

        // 查询具体的权限filter
        String appId = getView().getFormShowParameter().getAppId();
        // 过滤数据权限
        Object[] params = {RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo(appId != null ? appId : "soefam").getId(),
                "soefam_filpermanage", "47150e89000000ac", Collections.emptyMap()};
        // The two permission lookups do not depend on each other, so they run in parallel on the
        // SIHC executor. Both are joined below before the query is built.
        Future<QFilter> permissionFuture = SIHCThreadExecutor.submit(()-> PermissionUtils.getPermissionQFilter(params),
                SIHCUnifiedTaskTypeEnum.SOEFAM_MENU_LOAD);
        Future<QFilter> userOrgFilterFuture = SIHCThreadExecutor.submit(()-> PermissionUtils.getUserHasPermOrgs("soefam_filpermanage",
                "org"), SIHCUnifiedTaskTypeEnum.SOEFAM_MENU_LOAD);
        QFilter permission = null;

        // An interruption becomes a business exception with a localized message, and an execution
        // failure becomes a system error. Either way, a failing lookup stops the count instead of
        // counting without permission.
        try {
            permission = permissionFuture.get();
        } catch (InterruptedException ex) {
            LOG.error("CertificateReceivedMenuPlugin.doTotalData permission InterruptedException ",ex);
            throw new KDBizException(new ErrorCode("sihc.soefam.interrupted", ResManager.loadKDString("\u6570\u636e\u83b7\u53d6\u4e2d\u65ad\u3002", "FilPersonManageMenuPlugin_0", "sihc-soefam-formplugin")), ex);
        } catch (ExecutionException ex) {
            LOG.error("CertificateReceivedMenuPlugin.doTotalData permission ExecutionException" , ex);
            throw new KDBizException(BosErrorCode.systemError, ex);
        }
        LOG.info("FilPersonManageMenuPlugin.doTotalData permission : {}",permission);
        // Stays null when the user has no org restriction, in which case no org condition is
        // added.
        QFilter permFilter = null;
        try {
            permFilter = userOrgFilterFuture.get();
        } catch (InterruptedException ex) {
            LOG.error("CertificateReceivedMenuPlugin.doTotalData permFilter InterruptedException ",ex);
            throw new KDBizException(new ErrorCode("sihc.soefam.interrupted", ResManager.loadKDString("\u6570\u636e\u83b7\u53d6\u4e2d\u65ad\u3002", "FilPersonManageMenuPlugin_0", "sihc-soefam-formplugin")), ex);
        } catch (ExecutionException ex) {
            LOG.error("CertificateReceivedMenuPlugin.doTotalData permFilter ExecutionException" , ex);
            throw new KDBizException(BosErrorCode.systemError, ex);
        }

        // 各个状态查询的字段集合相同，查询一次后按状态统计
        QFilter initDataFilter = new QFilter("initdatasource", QCP.equals, "1");
        QFilter notInitDataFilter = new QFilter("initdatasource", QCP.not_equals, "1");
        initDataFilter.or(notInitDataFilter);
        initDataFilter.and(permission);
        if(permFilter != null){
            initDataFilter.and(permFilter);
        }

        // Fetches only filingstatus and id, which is enough to group the rows in memory.
        DynamicObjectCollection filPersonQueryList = PERSON_MG_DOMAIN_SERVICE
                .queryOriginalCollection("filingstatus,id", initDataFilter.toArray());

        for (Map.Entry<String, List<String>> next : TOTAL_FILTER.entrySet()) {
            List<String> filterStatusList = next.getValue();
            // Example with three rows of status RECORDED, PEND_TERM_FILING and UNREGISTERED:
            // text_alldata gets 3, text_recorded 2, text_pendtermfiling 1, text_unregistered 1 and
            // text_cancelfiling 0.
            long totalNum = filPersonQueryList.stream().filter(dynamicObject -> {
                String filingStatus = dynamicObject.getString("filingstatus");
                return filterStatusList.contains(filingStatus);
            }).count();

            callTotalData(elementNameMap,next.getKey(),totalNum);
        }
    }



    /**
     * Writes the element name followed by the count into the field, for example "Recorded ( 2 ) ".
     */
    private void callTotalData(Map<String,String> elementNameMap,String key,long totalNum){
        LOG.info("CertificateReceivedMenuPlugin.callTotalData key : {}, totalNum : {} , elementNameMap : {}",key,totalNum,elementNameMap);
        this.getView().getModel().setValue(key,elementNameMap.get(key) + " ( " + totalNum + " ) ");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After its own counts are redone, this form asks the parent, where it has one, to run
        // refresh_data, which recounts the outer menu, and then sends the parent's changes to the
        // client.
        if("refresh_data".equals(operateKey)){
            this.doTotalData();
            // 刷新父页面的统计数据
            this.refreshParentView();
        }
    }
}
