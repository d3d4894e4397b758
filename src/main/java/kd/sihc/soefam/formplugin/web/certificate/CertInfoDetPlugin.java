/*
 * Lists the certificate stock records for the global person ids passed in the "globalpersonid"
 * custom parameter. Records come from CertificateQueryService, ordered with certificate-info
 * records first, and are written row by row into entryentity. The total and the not-in-stock,
 * in-stock and out counts are stored in header fields. Toggling checkboxfield queries again and,
 * when checked, keeps only records whose certinfo effectivestatus is "1" before rebuilding the
 * grid.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;
import kd.sihc.soefam.common.enums.CertStockStatusEnum;

/**
 * 证件管理明细form
 *
 */
public final class CertInfoDetPlugin extends AbstractFormPlugin implements CertificateConstants {
    private static final Log LOG = LogFactory.getLog(CertInfoDetPlugin.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Loads and renders the records before binding, so the grid and counts are filled when the
        // form first displays.
        List<DynamicObject> dynamicObjectList = queryCertificates();
        initEntity(dynamicObjectList);
    }

    /**
     * 初始化界面
     * @param dynamicObjects 数组
     */
    private void initEntity(List<DynamicObject> dynamicObjects) {
        //清除分录
        this.getView().getModel().deleteEntryData("entryentity");
        // The entry was just cleared, so each call rebuilds from scratch. certnum counts every
        // record, including those without certinfo.
        this.getModel().setValue("certnum", dynamicObjects.size());
        int notinNum = 0;
        int inNum = 0;
        int outNum = 0;
        if (!ObjectUtils.isEmpty(dynamicObjects)) {
            // Rows are created in one batch up front so each setValue can address its row by index
            // num. num advances exactly once per record.
            this.getView().getModel().batchCreateNewEntryRow("entryentity", dynamicObjects.size());
            int num = 0;
            for (DynamicObject dynamicObject : dynamicObjects) {
                //表格单据ID
                long fid = dynamicObject.getLong("id");
                this.getView().getModel().setValue("fid", fid, num);
                //证件编号
                if (dynamicObject.getDynamicObject("certinfo") != null) {
                    this.getView().getModel().setValue("certnumber",
                            dynamicObject.getDynamicObject("certinfo").getString("certnumber"), num);
                    //签发机关
                    this.getView().getModel().setValue("signorg",
                            dynamicObject.getDynamicObject("certinfo").getString("signorg"), num);
                    Date signDate = dynamicObject.getDynamicObject("certinfo").getDate("signdate");
                    Date perValDate = dynamicObject.getDynamicObject("certinfo").getDate("pervaldate");
                    //签发日期，有效截止日期
                    try {
                        // Dates are stored as formatted strings. Any formatting failure is wrapped
                        // in a KDException with a localized message, which aborts the whole
                        // rebuild.
                        if (signDate != null) {
                            this.getView().getModel().setValue("signdate", HRDateTimeUtils.format(signDate), num);
                        }
                        if (perValDate != null) {
                            this.getView().getModel().setValue("pervaldate", HRDateTimeUtils.format(perValDate), num);
                        }
                    } catch (Exception exception) {
                        String exceptionMsg = ResManager.loadKDString("日期格式转换异常！",
                                "CertInfoDetPlugin_0", "sihc-soefam-formplugin");
                        throw new KDException(exception, new ErrorCode("CertInfoDetPlugin", exceptionMsg));
                    }
                    //备注
                    this.getView().getModel().setValue("remarks",
                            dynamicObject.getDynamicObject("certinfo").getString("remarks"), num);
                    //有效状态
                    this.getView().getModel().setValue("effectivestatus",
                            dynamicObject.getDynamicObject("certinfo").getString("effectivestatus"), num);
                }
                //库存状态
                this.getView().getModel().setValue("stockstatus", dynamicObject.getString("stockstatus"), num);
                //证件类型
                this.getView().getModel().setValue("concerttype",
                        dynamicObject.getDynamicObject("concerttype") == null ? null : dynamicObject.getDynamicObject("concerttype").get("id"), num);
                num++;
                //证件那些在库，到库，出库的数量设置
                if (CertStockStatusEnum.STATUS_NOTIN.getKey().equals(dynamicObject.getString("stockstatus"))) {
                    notinNum++;
                } else if (CertStockStatusEnum.STATUS_IN.getKey().equals(dynamicObject.getString("stockstatus"))
                        || CertStockStatusEnum.STATUS_TOOUT.getKey().equals(dynamicObject.getString("stockstatus"))) {
                    inNum++;
                } else if (CertStockStatusEnum.STATUS_OUT.getKey().equals(dynamicObject.getString("stockstatus"))) {
                    outNum++;
                }
            }
        }
        setStockCounts(notinNum, inNum, outNum);
    }

    /***
     * 设置界面显示
     * @param notinNum 未在库
     * @param inNum 在库
     * @param outNum 出库
     */
    private void setStockCounts(int notinNum, int inNum, int outNum) {
        // Only writes the three tallies into header fields; nothing is shown or hidden here.
        this.getModel().setValue("notinnum", notinNum);
        this.getModel().setValue("innum", inNum);
        this.getModel().setValue("outnum", outNum);
    }

    /**
     * 根据个人人员ID集合查询因私出国（境）证照信息
     *
     * @return 因私查询证件详情
     */
    private List<DynamicObject> queryCertificates() {
        CertificateQueryService certificateQueryService = new CertificateQueryService();
        // An unchecked cast: the custom parameter is assumed to hold a List<Long>.
        List<Long> globalPersonIds = this.getView().getFormShowParameter().getCustomParam("globalpersonid");
        // Logs the received ids on every call, whatever the query later returns.
        LOG.info("CertinfodetPlugin info queryPermission fail , globalPersonIds is not exist {} ", globalPersonIds);
        DynamicObject[] dynamicObjects = certificateQueryService.queryCertificatesByGlobalPersonIds(globalPersonIds);
        List<DynamicObject> dynamicObjectList = Arrays.asList(dynamicObjects);
        // The key is a boolean, and false sorts before true, so records with certinfo come first.
        // A stream sort on an ordered list is stable, so [nullA, B, nullC, D] becomes [B, D,
        // nullA, nullC].
        dynamicObjectList = dynamicObjectList.stream().
                sorted(Comparator.comparing(dynamicObject -> dynamicObject.getDynamicObject("certinfo") == null)).collect(Collectors.toList());
        return dynamicObjectList;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // Only the first entry of the change set is read.
        ChangeData changeData = args.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        if (StringUtils.equals("checkboxfield", name)) {
            Boolean checkedValue = (Boolean) newValue;
            // Every toggle queries again rather than filtering the rows already shown. Unchecking
            // restores the full list, and checking keeps only records that have certinfo with
            // effectivestatus "1".
            List<DynamicObject> dynamicObjectList = queryCertificates();
            //生效的信息过滤有效状态
            if (checkedValue) {
                dynamicObjectList = dynamicObjectList.stream().filter(dynamicObject ->
                        dynamicObject.getDynamicObject("certinfo") != null
                                && "1".equals(dynamicObject.getDynamicObject("certinfo").get("effectivestatus"))).collect(Collectors.toList());
            }
            initEntity(dynamicObjectList);
        }
    }
}
