/*
 * Adjusts the print data of the business-trip-abroad application before the template renders it.
 * afterLoadData acts only on the soefam_onbusabroad or soefam_onbusabroad_self data source. It
 * remembers the bill id in applyId, collects the employee ids of every vispersonentity row,
 * fetches their credentials in one batch and passes them to setPersonEntityInfo. That method fills
 * each row's idnoshow and appends the outentryentity persons to the same collection.
 * loadCustomData later serves the headperson data source from applyId, so it depends on
 * afterLoadData having run first.
 */
package kd.sihc.soefam.formplugin.web.previewbill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName: OnBusAbroadPrintPlugin
 * @Description: 因公出国（境）申请打印事件
 */
public class OnBusAbroadPrintPlugin extends AbstractPrintPlugin {

    private static final Log LOG = LogFactory.getLog(OnBusAbroadPrintPlugin.class);
    /**
     * Written by afterLoadData and read by loadCustomData; it stays 0 when the id field's text is
     * empty.
     */
    private Long applyId = 0L;

    @Override
    public void afterLoadData(AfterLoadDataEvent evt) {
        super.afterLoadData(evt);
        String dsName = evt.getDataSource().getDsName();
        if (!"soefam_onbusabroad".equals(dsName) && !"soefam_onbusabroad_self".equals(dsName)) {
            //只处理当前主数据源
            return;
        }
        List<DataRowSet> dataRowSets = evt.getDataRowSets();
        if (ObjectUtils.isEmpty(dataRowSets)) {
            return;
        }
        List<Long> employeeIdList = new ArrayList<>(16);
        // 获取当前单据ID
        Field field = dataRowSets.get(0).getField("id");
        // Only the first row's id is taken, and an empty id text leaves applyId unchanged.
        if (StringUtils.isNotEmpty(field.toString())) {
            applyId = Long.parseLong(field.toString());
        }
        for (DataRowSet dataRows : dataRowSets) {
            CollectionField collectionField = dataRows.getCollectionField("vispersonentity");
            for (DataRowSet colDataRows : collectionField.getValue()) {
                Field employeeIdField = colDataRows.getField("visemployee.id");
                employeeIdList.add(Long.valueOf(employeeIdField.getValue().toString()));
            }
        }
        // Credentials are fetched with one query for all employees instead of one per row; the
        // resulting map is keyed by employee id.
        Map<Long, List<DynamicObject>> perCreMap = IEmployeeWrapperService.getInstance().queryEmployeePerCreById(employeeIdList, null);
        setPersonEntityInfo(dataRowSets, perCreMap);
    }

    /**
     * set 单据信息
     *
     * @param dataRowSets 单据dataRowSets
     * @param perCreMap   人员证件信息map
     */
    private void setPersonEntityInfo(List<DataRowSet> dataRowSets, Map<Long, List<DynamicObject>> perCreMap) {
        for (DataRowSet dataRows : dataRowSets) {
            CollectionField collectionField = dataRows.getCollectionField("vispersonentity");
            for (DataRowSet colDataRows : collectionField.getValue()) {
                TextField numberField = new TextField();
                Field employeeIdField = colDataRows.getField("visemployee.id");
                Long employeeId = Long.valueOf(employeeIdField.getValue().toString());
                List<DynamicObject> perCreMapList = perCreMap.get(employeeId);
                // Employees with no credentials get no idnoshow value. One TextField per row is
                // put again for every credential, but its value changes only for credential type
                // id 1010, so with several such credentials the last number wins, and with none it
                // stays empty.
                if (perCreMapList != null && !perCreMapList.isEmpty()) {
                    perCreMapList.forEach(empPercre -> {
                        if (1010L == empPercre.getLong("credentialstype.id")) {
                            numberField.setValue(empPercre.getString("number"));
                        }
                        colDataRows.put("idnoshow", numberField);
                    });
                }
            }
            CollectionField outPerEntity = dataRows.getCollectionField("outentryentity");
            // 外部人员数据集合
            List<DataRowSet> outRowSets = new ArrayList<>(outPerEntity.size());
            // Outside persons have no employee record, so their name, organization and position
            // are copied under the keys the employee rows use, with an empty idnoshow, letting the
            // template print them in the same table.
            for (DataRowSet outDataRows : outPerEntity.getValue()) {
                DataRowSet newDataRows = new DataRowSet();
                Field name = outDataRows.getField("outname");
                Field company = outDataRows.getField("organization");
                Field position = outDataRows.getField("outposition");
                newDataRows.put("visemployee.name", name);
                newDataRows.put("affcompany.name", company);
                newDataRows.put("inposition.name", position);
                newDataRows.put("idnoshow", new TextField());
                outRowSets.add(newDataRows);
            }
            // The new rows are appended after the employee rows, so internal persons print first.
            collectionField.getValue().addAll(outRowSets);
        }
    }

    @Override
    public void loadCustomData(CustomDataLoadEvent evt) {
        super.loadCustomData(evt);
        String dsName = evt.getDataSource().getDsName();
        // Builds a single row holding the leader's name by reloading the bill with the applyId
        // remembered earlier.
        if ("headperson".equals(dsName)) {
            FaApplyQueryService faApplyQueryService = new FaApplyQueryService();
            DynamicObject faBill = faApplyQueryService.getFaBillById(applyId);
            DynamicObjectCollection entryObjs = faBill.getDynamicObjectCollection("vispersonentity");
            DynamicObjectCollection outEntryObjs = faBill.getDynamicObjectCollection("outentryentity");
            String name = "";
            // 获取领队姓名(本企业人员)
            for (DynamicObject col : entryObjs) {
                // isinhead is compared as text with 1; if several rows are flagged, the last one
                // wins.
                String isInHead = col.get("isinhead") != null ? col.get("isinhead").toString() : "";
                if (isInHead.equals("1")) {
                    name = col.getDynamicObject("visemployee").getString("name");
                }
            }
            // 获取领队姓名(外部人员)
            for (DynamicObject outCol : outEntryObjs) {
                String isOutHead = outCol.get("isouthead") != null ? outCol.get("isouthead").toString() : "";
                if (isOutHead.equals("1")) {
                    name = outCol.getString("outname");
                }
            }
            DataRowSet dataRowSet = new DataRowSet();
            TextField textField = new TextField();
            textField.setValue(name);
            dataRowSet.put("pername", textField);
            if (ObjectUtils.isNotEmpty(dataRowSet)) {
                evt.getCustomDataRows().add(dataRowSet);
            }
        }
    }
}
