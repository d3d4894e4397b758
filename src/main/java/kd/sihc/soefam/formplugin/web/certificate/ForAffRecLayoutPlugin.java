/*
 * Shows the foreign-affairs records of one certificate as a stack of embedded forms, newest first.
 * The caller passes a "map" custom parameter holding certId and globalpersonid. Each application
 * found for the certificate gets a sort date, and the sorted list drives one container and one
 * soefam_foraffrec child form per record.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.sihc.soefam.business.domain.onbusabroadapply.OnBusHandInsService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;
import kd.sihc.soefam.common.constants.certificate.CertificateFRecConstants;

/**
 * @description: 证件外事记录布局插件
 */

public final class ForAffRecLayoutPlugin extends AbstractFormPlugin implements CertificateConstants,
        CertificateFRecConstants {

    private static final OnBusHandInsService ON_BUS_HAND_INS_SERVICE = new OnBusHandInsService();
    private static final Log LOG = LogFactory.getLog(ForAffRecLayoutPlugin.class);
    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);

    @Override
    public void beforeBindData(final EventObject eventObject) {
        super.beforeBindData(eventObject);
        final Map<String, Long> map = this.getView().getFormShowParameter().getCustomParam("map");
        final Long certId = map.get("certId");
        final DynamicObject[] dynamicObjectList = FA_APPLY_QUERY_SERVICE.getFaApplyByCertId(certId);
        List<DynamicObject> dynObjFRec = Arrays.asList(dynamicObjectList);
        for (DynamicObject dynamicObject : dynObjFRec) {
            // Form type "A" is ordered by its planned lend date and every other type by its
            // planned leave date. sortdate is set on the loaded objects themselves, and the dates
            // are later compared as dates, descending, a record with no date last.
            if ("A".equals(dynamicObject.getString("applyformtype"))) {
                dynamicObject.set("sortdate", dynamicObject.getDate("planlenddate"));
            } else {
                dynamicObject.set("sortdate", dynamicObject.getDate("planleavedate"));
            }
        }
        Long globalPersonId = map.get("globalpersonid");
        // 按排序日期降序排
        dynObjFRec = dynObjFRec.stream().sorted(Comparator.comparing((DynamicObject obj) -> obj.getDate("sortdate"),
                        Comparator.nullsFirst(Comparator.naturalOrder())).reversed())
                .collect(Collectors.toList());
        // forrecflex is hidden in every case, and nodataflex stays visible only when no record was
        // found.
        this.getView().setVisible(Boolean.FALSE, "forrecflex");
        if (dynObjFRec.size() != 0) {
            this.getView().setVisible(Boolean.FALSE, "nodataflex");
            Integer index = 0;
            final HashMap<String, Integer> keyMap = Maps.newHashMapWithExpectedSize(dynObjFRec.size());
            // jsonstr maps each 1-based position to itself, so three records give
            // {"1":1,"2":2,"3":3}, the same numbers passed below as later.
            for (int position = 1; position <= dynObjFRec.size(); position++) {
                keyMap.put(String.valueOf(position), position);
            }
            this.getView().getModel().setValue(JSON_STR, JSON.toJSONString(keyMap));
            for (final DynamicObject dynamicObject : dynObjFRec) {
                final String faId = dynamicObject.getString("id");
                final FlexPanelAp flexPanelAp = new FlexPanelAp();
                // Each record gets its own container inside forrecflex, keyed by the application
                // id, before its child form is shown in it.
                ON_BUS_HAND_INS_SERVICE
                        .buildContainer("forrecflex", this.getView(), faId, flexPanelAp);
                final HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(8);
                paramMap.put("showType", "1");
                paramMap.put("faid", faId);
                paramMap.put("globalpersonid", globalPersonId);
                // later is the record's 1-based position after sorting and matches a key in
                // jsonstr; showType is always "1".
                paramMap.put("later", ++index);
                ON_BUS_HAND_INS_SERVICE.showOnBusHandInsForm("soefam_foraffrec", this.getView(), flexPanelAp, paramMap);
            }
        }
    }

}
