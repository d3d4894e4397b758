/*
 * Counts, for every row on the current list page, how many distinct message batches appear among
 * the reminder records that point at that row, and shows the count in the "remindercount" column.
 * beforePackageData runs one query for the whole page and fills pkIdAndNum, and packageData then
 * reads that map cell by cell, so the map must be filled before the cells are packaged. Clicking
 * the count opens the slide-in "soefam_announcement" form, which beforeBindData sets up ahead of
 * time. Before showing it, the click stores the focused row id in an app cache, and it only does
 * so when the message record service returns records for that row.
 */
package kd.sihc.soefam.formplugin.web.certificate.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.business.domain.messagerecord.MessageRecordDomainService;
import kd.sihc.soefam.common.utils.StopWatchUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.time.StopWatch;

/**
 * <p>
 * 证书管理-提醒记录次数： 列表插件
 *
 * @title: CertificateMgReminderCountListPlugin 证书管理-提醒记录次数： 列表插件
 */
public final class CertificateMgReminderCountListPlugin extends AbstractListPlugin {

    /**
     * Maps a row primary key to its distinct batch count. It is refilled for each page in
     * beforePackageData, and the shown code only ever adds entries, so keys from earlier pages
     * stay in the map.
     */
    private Map<Long, Integer> pkIdAndNum = new ConcurrentHashMap<>(8);

    /**
     * Reads the "soefam_reminderrecord" entity, whose bizObj field links a reminder record to a
     * list row.
     */
    private static final HRBaseServiceHelper REMINDERRECORDSERVICEHELPER = new HRBaseServiceHelper("soefam_reminderrecord");

    /**
     * 消息记录领域服务
     */
    private final MessageRecordDomainService MESSAGERECORDDOMAINSERVICE = ServiceFactory.getService(MessageRecordDomainService.class);



    @Override
    public void beforePackageData(BeforePackageDataEvent e) {

        // Times the whole count step and ends the timing at the end of the method.
        StopWatch stopWatch = StopWatchUtils.startWatchTime();

        super.beforePackageData(e);

        //获取当前页面上存在的主键id
        List<Long> pkIdList = new ArrayList<>();
        // Each page primary key is parsed from its string form into a Long, so a key that is not
        // numeric throws NumberFormatException here.
        for (DynamicObject dynamicObject : e.getPageData()) {
            Object pkValue = dynamicObject.getPkValue();
            pkIdList.add(Long.valueOf(pkValue.toString()));
        }

        //通过后台直接查询
        QFilter qFilter = new QFilter("bizobj", "in", pkIdList);
        // One query covers every row on the page rather than one query per row, and it fetches
        // only the two fields the count needs.
        DynamicObject[] dynamicObjects = REMINDERRECORDSERVICEHELPER.query("bizObj,msgbatchid", qFilter.toArray());
        // The grouping key is the string form of bizObj, which is why the loop below looks rows up
        // with pkId.toString().
        Map<String, List<DynamicObject>> bizObjRecordMap = Arrays.stream(dynamicObjects)
                .collect(Collectors.groupingBy(
                                dynamicObject ->
                                        dynamicObject.getString("bizObj")
                        )
                );
        //循环当前存在的数据，按消息批次去重计数
        for (Long pkId : pkIdList) {
            List<DynamicObject> dynamicObjectList = bizObjRecordMap.get(pkId.toString());
            // A row with no reminder records is stored as 0, so its column shows 0 instead of an
            // empty value.
            if (ObjectUtils.isEmpty(dynamicObjectList)){
                pkIdAndNum.put(pkId,0);
                continue;
            }
            // Repeated batch ids are counted once. For example, three records with batch ids 5, 5
            // and 9 give a count of 2.
            List<Long> msgBatchIds = dynamicObjectList.stream()
                    .map(dynamicObject ->
                            dynamicObject.getLong("msgbatchid")
                    )
                    .distinct()
                    .collect(Collectors.toList());
            pkIdAndNum.put(pkId,msgBatchIds.size());
        }


        StopWatchUtils.stopWatchTime(stopWatch, CertificateMgReminderCountListPlugin.class, "beforePackageData", null);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        StopWatch stopWatch = StopWatchUtils.startWatchTime();

        // 设置侧滑界面属性
        setSlidePreviewForm(this.getView());
        StopWatchUtils.stopWatchTime(stopWatch, CertificateMgReminderCountListPlugin.class, "beforeBindData", null);
    }

    @Override
    public void packageData(PackageDataEvent pkd) {
        super.packageData(pkd);

        AbstractColumnDesc columnDesc = (AbstractColumnDesc) pkd.getSource();
        // 获取字段Key
        String fieldKey = columnDesc.getFieldKey();
        Object pkValue = pkd.getRowData().getPkValue();
        //填充显示在表单上的字段
        setPackageData(pkd, fieldKey, pkValue);
    }



    private void setPackageData(PackageDataEvent pkd, String fieldKey, Object pkValue) {
        // Only the "remindercount" column gets a value from the map; every other column keeps its
        // normal formatted value.
        switch (fieldKey) {
            case "remindercount":
                pkd.setFormatValue(pkIdAndNum.get(pkValue));
                break;
            default:
                break;
        }
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // The focused row id is read and the message records are fetched before the clicked field
        // is checked, so this runs for a click on any hyperlink column.
        Long pkId =  Long.valueOf(getFocusRowPkId().toString());
        DynamicObject[] dynamicObjects = MESSAGERECORDDOMAINSERVICE.getDynamicObjects(pkId);
        String fieldName = args.getFieldName();
        if ("remindercount".equals(fieldName)) {
            // The default hyperlink action is cancelled for this column even when there are no
            // records, so clicking a row that has none does nothing.
            args.setCancel(true);
            if (dynamicObjects.length >0){
                //将当前行的id放入缓存
                IAppCache iAppCache = AppCache.get("cache_soefam_pkidlist");
                iAppCache.put("fid", getFocusRowPkId());

                // 显示侧滑界面
                showSlidePreviewForm(this.getView());
            }
        }
    }




    /**
     * 设置侧滑单据属性
     *
     * @param iFormView 当前视图
     * @title: setSlidePreviewForm
     */
    public static void setSlidePreviewForm(final IFormView iFormView) {
        // Only registers the slide form on the client, docked at the top with offset 0, and does
        // not open it. It is called from beforeBindData so the form is already set when
        // showSlidePreviewForm runs.
        IClientViewProxy proxy = iFormView.getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<>(3);
        map.put("dc", "top");
        map.put("formId", "soefam_announcement");
        map.put("offset", 0);
        proxy.addAction("setSlideBillFormId", map);
    }

    /**
     * 显示侧滑单据
     *
     * @param iFormView 当前视图
     * @title: showSlidePreviewForm
     */
    public static void showSlidePreviewForm(final IFormView iFormView) {
        // Sends the showSlideBill action for the same "soefam_announcement" form id that
        // setSlidePreviewForm registered.
        IClientViewProxy proxy = iFormView.getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<>(2);
        map.put("formId", "soefam_announcement");
        map.put("show", "false");
        proxy.addAction("showSlideBill", map);
    }


}
