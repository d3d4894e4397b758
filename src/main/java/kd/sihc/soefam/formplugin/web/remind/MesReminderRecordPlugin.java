/*
 * Shows the reminder history of one record as a timeline and previews the messages of a chosen
 * batch. On new data, it reads a key from the "cache_soefam_pkidlist" app cache under "fid" and
 * loads the records. It orders them newest first by send time, groups them by msgbatchid, and
 * turns each batch into one timeline node. Clicking a card row opens the preview form inside
 * "flexpanelap3" and swaps two panels so only the clicked row looks selected. A custom event with
 * the SLIDE_MOTION key refreshes the view.
 */
package kd.sihc.soefam.formplugin.web.remind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.TimeLineStyle;
import kd.bos.form.control.Timeline;
import kd.bos.form.control.TimelineContentOption;
import kd.bos.form.control.TimelineLabelOption;
import kd.bos.form.control.TimelineOption;
import kd.bos.form.control.TimelineText;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.business.domain.messagerecord.MessageRecordDomainService;
import kd.sihc.soefam.common.constants.MsgRecordConstant;
import kd.sihc.soefam.common.constants.certificate.MesReminderConstants;
import kd.sihc.soefam.common.enums.MesStatusNameEnum;

/**
 * MesReminderRecordPlugin
 */
public final class MesReminderRecordPlugin extends AbstractFormPlugin implements MesReminderConstants , RowClickEventListener , MsgRecordConstant {

    /**
     * An instance field, despite its constant-style name; every plugin instance fetches its own
     * service reference.
     */
    private final MessageRecordDomainService MESSAGERECORDDOMAINSERVICE = ServiceFactory.getService(MessageRecordDomainService.class);
    /**
     * 滑动页面ID标记
     */
    public static final String SLIDE_MOTION = "afterShowSlideBill";

    private static final String PARAM_MSG_BATCH_ID ="msgBatchId";
    private static final String PARAM_BIZ_OBJ ="bizObj";

     @Override
    public void customEvent(CustomEventArgs args) {
        // Other custom event keys are ignored.
        if (SLIDE_MOTION.equals(args.getKey())) {
            // 刷新数据列去显示最新数据
            this.getView().invokeOperation("refresh");
        }

    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // click below depends on this listener on the card row panel.
        this.addClickListeners("cardentryflexpanelap1");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        CardEntry entryGrid = this.getView().getControl("entryentity");
        int size = this.getModel().getEntryEntity("entryentity").size();
        // The focused row is taken as the clicked row; its bizobj and msgbatchid are the values
        // passed to the preview.
        int focusRow = entryGrid.getEntryState().getFocusRow();
        Object bizObj = this.getModel().getValue("bizobj", focusRow);
        Object msgBatchId = this.getModel().getValue("msgbatchid", focusRow);
        //打开表单
        showFormMethod(bizObj, msgBatchId);
        //控件可见性
        for (int index = 0; index < size;index++){
            entryGrid.setChildVisible(Boolean.FALSE, index, "cardentryflexpanelapout");
            entryGrid.setChildVisible(Boolean.TRUE, index, "cardentryflexpanelap5");
        }

        entryGrid.setChildVisible(Boolean.FALSE, focusRow, "cardentryflexpanelap5");
        entryGrid.setChildVisible(Boolean.TRUE, focusRow, "cardentryflexpanelapout");

    }

    /**
     * 初始化单据体
     * @param msgBatchIdMap 批次号存放--单据体
     */
    public void initEntity(Map<Long, List<DynamicObject>> msgBatchIdMap){
        // With no batches the timeline control is left unchanged.
        if(!msgBatchIdMap.isEmpty()){
            Timeline timeline = this.getView().getControl("timelineap");
            // One option per batch, so the capacity is the batch count.
            List<TimelineOption> timelineOptions = new ArrayList<>(msgBatchIdMap.size());
            Set<Map.Entry<Long, List<DynamicObject>>> entries = msgBatchIdMap.entrySet();
            Map.Entry<Long,List<DynamicObject>> entry;
            Iterator<Map.Entry<Long,List<DynamicObject>>> iterator = entries.iterator();
            while (iterator.hasNext()){
                entry = iterator.next();
                List<DynamicObject> dynamicObjectList = msgBatchIdMap.get(entry.getKey());
                List<TimelineText> descriptions = new ArrayList<>(dynamicObjectList.size());
                // Each record of a batch becomes one colored line, "channel：status", with the
                // color picked from its sendstatus.
                for (DynamicObject dynamicObject : dynamicObjectList){
                    String channelName = dynamicObject.getString("msgchannel.name");
                    // A record with no channel name is labelled with the localized system-message
                    // text.
                    if(HRStringUtils.isEmpty(channelName)){
                        channelName = ResManager.loadKDString("系统消息","MesReminderRecordPlugin_1","sihc-soefam-formplugin");
                    }
                    descriptions.add(new TimelineText(new LocaleString(channelName + "：" +MesStatusNameEnum.valueByKey(dynamicObject.getString("sendstatus")).getDesc()),
                            getTimeLineStyleByStatus(dynamicObject.getString("sendstatus"))));
                }
                // Sender, send time and push scene come from the batch's first record. Grouping
                // keeps the sorted order, so this is the batch's latest record.
                String sender = dynamicObjectList.get(0).getDynamicObject("sender").getString("name");
                Date sendDate = dynamicObjectList.get(0).getDate("sendtime");
                // Formatted with the display format of the "sendtime" field of
                // "soefam_reminderrecord".
                String sendTime = HRInteDateTimeUtil.formatDate(SOEFAM_REMINDERRECORD, "sendtime", sendDate);
                TimelineOption timelineOption = new TimelineOption();
                //中左部分
                timelineOption.setContent(new TimelineContentOption(
                        new TimelineText(new LocaleString(
                                ResManager.loadKDString("发送人","MesReminderRecordPlugin_2","sihc-soefam-formplugin") +"：" + sender),
                                new TimeLineStyle("#212121"))
                        , descriptions));
                //右部分
                timelineOption.setLabel(new TimelineLabelOption(
                        new TimelineText(new LocaleString(sendTime),
                                new TimeLineStyle("#212121")),
                        new TimelineText(new LocaleString(dynamicObjectList.get(0).getString("pushscene.name")),
                                new TimeLineStyle("#212121"))
                ));
                // Every node gets the same finished status and default dot, whatever the send
                // results of its records.
                timelineOption.setStatus(TimelineOption.Status.FINISH.getValue());
                timelineOption.setDotDisplay(TimelineOption.DotDisplay.DEFAULT.getValue());
                timelineOptions.add(timelineOption);
                // One card row per batch holds the values click passes to the preview.
                int row = this.getModel().createNewEntryRow("entryentity");
                this.getModel().setValue("bizobj", dynamicObjectList.get(0).get("bizobj"), row);
                this.getModel().setValue("msgbatchid", entry.getKey(), row);
            }
            // The whole option list replaces the timeline's client options in one call.
            timeline.setClientTimelineOptions(timelineOptions);
        }
    }

    /**
     * 状态颜色
     * @param sendStatus 发送状态
     * @return {@link TimeLineStyle}
     */
    public TimeLineStyle getTimeLineStyleByStatus(String sendStatus){
        // Send status "0" maps to #FD6C6A, "1" to #FFA500 and "2" to #18BC71. Any other value
        // falls back to #212121, the same color used for the sender and label text.
        switch (sendStatus) {
            case "0":
                return new TimeLineStyle("#FD6C6A");
            case "1":
                return new TimeLineStyle("#FFA500");
            case "2":
                return new TimeLineStyle("#18BC71");
            default:
                break;
        }
        return new TimeLineStyle("#212121");
    }
    /**
     * 打开表单
     */
    private FormShowParameter showFormMethod(Object bizObj, Object msgBatchId){
        // The preview opens inside the "flexpanelap3" container rather than as a new window. It
        // gets msgBatchId and bizObj as custom params.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCaption(ResManager.loadKDString("通知记录","MesReminderRecordPlugin_0",
                "sihc-soefam-formplugin"));
        showParameter.setFormId("soefam_msgrecordpreview");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setCustomParam(PARAM_MSG_BATCH_ID,msgBatchId);
        showParameter.setCustomParam(PARAM_BIZ_OBJ,bizObj);
        showParameter.getOpenStyle().setTargetKey("flexpanelap3");
        this.getView().showForm(showParameter);
        return showParameter;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
            //从缓存中获取主键
        IAppCache iAppCache = AppCache.get("cache_soefam_pkidlist");
        // The cached "fid" value is read as a Long and handed directly to the domain service.
        Long pkId = iAppCache.get("fid", Long.class);
        DynamicObject[] dynamicObjects = MESSAGERECORDDOMAINSERVICE.getDynamicObjects(pkId);
        // Records are sorted by sendtime as a date in reverse, newest first.
        List<DynamicObject> dynamicObjectList = Arrays.stream(dynamicObjects).sorted(Comparator.comparing((DynamicObject obj) -> obj.getDate("sendtime")).reversed()).collect(Collectors.toList());
        // A LinkedHashMap keeps batches in the order they first appear, newest first. For example,
        // records ordered (batch 7, batch 5, batch 7) give {7: two records, 5: one record}.
        Map<Long, List<DynamicObject>> msgBatchIdMap = dynamicObjectList.stream().collect(Collectors.groupingBy(obj -> Long.valueOf(obj.get("msgbatchid").toString()), LinkedHashMap::new, Collectors.toList()));
        initEntity(msgBatchIdMap);
    }
}
