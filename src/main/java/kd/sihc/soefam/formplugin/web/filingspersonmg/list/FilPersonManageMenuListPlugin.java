/*
 * Builds a menu of three filing-person pages and shows a record count on each, then opens the
 * chosen page inside the filingslist container. doTotalData walks TOTAL_FILTER in order and checks
 * the user's permission on each entity. It hides the menu entry of any entity the user may not
 * see, records the allowed pages in hasAuthorPageMap, and writes a label made of the element name
 * and the count. showList opens only pages recorded there, so doTotalData must run before a page
 * can be shown. The refresh_data operation reruns the counts.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg.list;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sihc.soefam.business.formservice.FilPersonListFormService;
import kd.sihc.soefam.common.enums.FilingStatusEnum;
import kd.sihc.soefam.common.utils.PermissionUtils;
import kd.sihc.soefam.formplugin.web.common.AbstractMenuListPlugin;

/**
 * @Description 人员备案管理
 */
public final class FilPersonManageMenuListPlugin  extends AbstractMenuListPlugin {

    private static final Log LOG = LogFactory.getLog(FilPersonManageMenuListPlugin.class);

    /**
     * Maps each flexactive menu key to the form it opens. soefam_filpermenu is the only entry
     * opened as a form with forwarded parameters; the others open as plain lists.
     */
    public static Map<String,String> PAGE_MAPPING = ImmutableMapUtil.builder().put("flexactive0","soefam_filpermenu")
            .put("flexactive1","soefam_filperlist").put("flexactive2","soefam_filingperpenter").build();

    /**
     * Keyed by the label field that receives the count. Each value pairs the entity to
     * permission-check and query with its base filter. activelabel0 matches every FilingStatusEnum
     * code, and the other two select rows by listtype 1 or 2. An entry's position in iteration
     * order also serves as its flexactive index in doTotalData.
     */
    public static Map<String, Map.Entry<String,QFilter>> TOTAL_FILTER = ImmutableMapUtil.builder()
            .put("activelabel0",Maps.immutableEntry("soefam_filpermanage",new QFilter("filingstatus", QCP.in,
                    Arrays.stream(FilingStatusEnum.values())
                            .map(filingStatusEnum -> filingStatusEnum.code)
                            .collect(Collectors.toList()))))
            .put("activelabel1",Maps.immutableEntry("soefam_filperlist",new QFilter("listtype", QCP.equals,"1")))
            .put("activelabel2",Maps.immutableEntry("soefam_filingperpenter",new QFilter("listtype", QCP.equals,"2")))
            .build();
    private static final FilPersonListFormService filPersonListFormService = new FilPersonListFormService();

    /**
     * Starts at flexactive0. setDefaultActiveKey clears it when that entry is hidden and then sets
     * it to the next permitted entry.
     */
    private volatile String defaultActiveKey = "flexactive0";
    /**
     * Filled by doTotalData with the forms the user may open, and showList ignores any page not in
     * it. Entries are only ever added, never removed.
     */
    private Map<String,String> hasAuthorPageMap = new ConcurrentHashMap<>(8);

    @Override
    public Map<String, String> getPageMapping() {
        return PAGE_MAPPING;
    }

    @Override
    public String defaultActiveKey() {

        // If flow_cusparam parses to a JSON object holding a defaultActiveMenu, that value picks the
        // starting menu. Otherwise the page's own defaultActiveMenu parameter is used, falling back
        // to the first permitted entry that doTotalData found.
        Object flowCusParam = this.getView().getFormShowParameter().getCustomParams().get("flow_cusparam");
        JSONObject resParams = filPersonListFormService.getJsonObjectParams(flowCusParam);
        if(resParams != null && resParams.get("defaultActiveMenu") != null){
            return resParams.get("defaultActiveMenu").toString();
        }

        Object activeMenuKey = this.getView().getFormShowParameter().getCustomParams().get("defaultActiveMenu");
        return activeMenuKey != null?activeMenuKey.toString():defaultActiveKey;
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
    }

    @Override
    public void doTotalData() {
        super.doTotalData();

        // 查询备案的单据的 entity_id 字段的hashMap结构
        Map<String, Object> filManageMenuMetaMap = EntityMetadataUtil.getBillFieldTreeByNumber("soefam_filpermanagemenu");
        // 获取菜单关于里面的动态菜单内容
        Object metaItems = filManageMenuMetaMap.get("Items");
        // Maps each menu element Id to its configured Name, so the count labels reuse the names
        // from the soefam_filpermanagemenu metadata.
        Map<String,String> elementNameMap = new HashMap<>(8);
        for (HashMap<String,String> item : (List<HashMap<String,String>>)metaItems) {
            elementNameMap.put(item.get("Id"),item.get("Name"));
        }
        // Matches rows whose initdatasource equals 1 or differs from 1. This combined condition is
        // ANDed into every count query below.
        QFilter initDataFilter = new QFilter("initdatasource", QCP.equals, "1");
        QFilter notInitDataFilter = new QFilter("initdatasource", QCP.not_equals, "1");
        initDataFilter.or(notInitDataFilter);
        // Advanced on both the skip path and the query path, so the third entry always pairs with
        // flexactive2 even when earlier entries are hidden.
        int index = 0;
        for (Map.Entry<String, Map.Entry<String, QFilter>> next : TOTAL_FILTER.entrySet()) {
            String key = next.getKey();
            Map.Entry<String, QFilter> entry = next.getValue();
            boolean hasPerm = PermissionUtils.checkPermission(entry.getKey(), "47150e89000000ac");
            LOG.info("FilPersonManageMenuListPlugin.doTotalData metaKey : {} , hasPerm : {}",entry.getKey(),hasPerm);
            // A true result means the user lacks permission. The entry is then hidden, no count is
            // queried and no page is registered, so showList will refuse that page.
            if(setDefaultActiveKey(index, hasPerm)){
                index++;
                continue;
            }
            // 查询具体的个人权限
            QFilter permFilter = PermissionUtils.getUserHasPermOrgs(entry.getKey(), "org");
            index++;

            // 设置需要加载的菜单Mapping
            if ("soefam_filpermanage".equals(entry.getKey())) {
                hasAuthorPageMap.put("soefam_filpermenu", "soefam_filpermenu");
            } else {
                hasAuthorPageMap.put(entry.getKey(), entry.getKey());
            }

            // 权限过滤
            String appId = getView().getFormShowParameter().getAppId();
            // Holds the current user, the app id (soefam when the view has none), the entity and
            // the permission item, in the order getPermissionQFilter reads them.
            Object[] params = {RequestContext.get().getCurrUserId(),
                    AppMetadataCache.getAppInfo(appId != null ? appId : "soefam").getId(),
                    entry.getKey(), "47150e89000000ac", Collections.emptyMap()};
            QFilter permission = PermissionUtils.getPermissionQFilter(params);


            QFilter qFilter = entry.getValue();
            // The base filter lives in a static map shared by every instance. It is copied before
            // the and() calls because adding to it directly would pile conditions onto it on every
            // refresh.
            QFilter copyQFilter = qFilter.copy();
            copyQFilter.and(permission);
            if(permFilter != null){
                copyQFilter.and(permFilter);
            }
            copyQFilter.and(initDataFilter);
            // 获取查询结果集
            DynamicObjectCollection queryList = QueryServiceHelper.query(entry.getKey(), "id",
                    copyQFilter.toArray());
            callTotalData(elementNameMap,key,queryList);
        }
    }



    private void callTotalData(Map<String, String> elementNameMap, String key, DynamicObjectCollection queryList) {
        // For an element named Pending with 5 rows, the label becomes "Pending ( 5 ) ". A key with
        // no element in the metadata prints its name as null.
        this.getView().getModel().setValue(key,elementNameMap.get(key) + " ( " + queryList.size() + " ) ");
    }

    /**
     * Returns true when the entry at index must be skipped. Example: without permission at index 0
     * but with it at index 1, the key is cleared at 0 and then becomes flexactive1 at 1.
     */
    private boolean setDefaultActiveKey(int index, boolean hasPerm){

        if(!hasPerm){
            if(defaultActiveKey != null && defaultActiveKey.equals("flexactive" + index)){
                defaultActiveKey = null;
            }
            getView().setVisible(Boolean.FALSE,"flexactive" + index);
            LOG.info("FilPersonManageMenuListPlugin.setDefaultActiveKey index : {} ", index);
            return true;
        }
        if(defaultActiveKey == null){
            defaultActiveKey = "flexactive" + index;
        }
        return false;
    }

    @Override
    protected void showList(String pageName,String targetKey){

        // Pages not registered by doTotalData are silently ignored.
        if(!hasAuthorPageMap.containsKey(pageName)){
            return;
        }

        if("soefam_filpermenu".equals(pageName)){
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey("filingslist");
            parameter.setFormId(pageName);

            // 若流程中的自定义参数不为空，就将其转化
            Object flowCusParam = this.getView().getFormShowParameter().getCustomParams().get("flow_cusparam");
            JSONObject resParams = filPersonListFormService.getJsonObjectParams(flowCusParam);
            // From the workflow parameters only activeTabMenu and recpersontype are forwarded.
            // filingstatus is passed on only when the page's own parameters are used.
            if (resParams!= null){
                parameter.setCustomParam("activeTabMenu",resParams.get("activeTabMenu"));
                parameter.setCustomParam("recpersontype",resParams.get("recpersontype"));
            }else {
                // 否则沿用当前页面传入的自定义参数
                Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("activeTabMenu"))
                        .ifPresent(tabKey->parameter.setCustomParam("activeTabMenu",tabKey));
                Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("recpersontype"))
                        .ifPresent(tabKey->parameter.setCustomParam("recpersontype",tabKey));

                //过滤不同页面加载数据。
                Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("filingstatus"))
                        .ifPresent(filingStatus->parameter.setCustomParam("filingstatus",filingStatus));
            }

            this.getView().showForm(parameter);
        }else {
            // Every other page opens as the standard bos_list list, bound to the entity as its
            // bill form.
            ListShowParameter parameter = new ListShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey("filingslist");
            parameter.setBillFormId(pageName);
            parameter.setFormId("bos_list");
            this.getView().showForm(parameter);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // FilPersonManageMenuPlugin invokes refresh_data on its parent view, so these counts are
        // recomputed whenever the embedded tabs refresh.
        if ("refresh_data".equals(operateKey)) {
            this.doTotalData();
        }
    }
}
