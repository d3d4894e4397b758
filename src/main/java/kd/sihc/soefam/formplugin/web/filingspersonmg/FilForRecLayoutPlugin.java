/*
 * Loads the application records of the person given by the globalpersonid parameter, limited by
 * three managing-organization lists. It sorts them by a derived sortdate, largest first, and
 * embeds one soefam_foraffrec form per record in a newly built flex panel. The jsonstr field
 * receives a map of positions 1 to n, and each embedded form gets its own position through the
 * later parameter. With no records, the nodataflex panel stays visible.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.sihc.soefam.business.application.service.manageorg.ManageOrgApplicationService;
import kd.sihc.soefam.business.domain.onbusabroadapply.OnBusHandInsService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;
import kd.sihc.soefam.common.constants.certificate.CertificateFRecConstants;

public final class FilForRecLayoutPlugin extends AbstractFormPlugin implements CertificateConstants, CertificateFRecConstants {


    private static final OnBusHandInsService ON_BUS_HAND_INS_SERVICE = new OnBusHandInsService();
    private static final Log LOG = LogFactory.getLog(FilForRecLayoutPlugin.class);

    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);
    private static final ManageOrgApplicationService MANAGE_ORG_APPLICATION_SERVICE = ServiceFactory.getService(ManageOrgApplicationService.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        Long globalPersonId = getView().getFormShowParameter().getCustomParam("globalpersonid");
        LOG.info("FilForRecLayoutPlugin globalPersonId is {} ", globalPersonId);

        // The lists for options 0, 1 and 2 are all fetched for soefam_filpermanage and handed to
        // the query together.
        List<Long> manageOrgInfo0 = MANAGE_ORG_APPLICATION_SERVICE.getManageOrgInfo("0", "soefam_filpermanage");
        LOG.info("FilForRecLayoutPlugin zero is {} ", manageOrgInfo0);

        List<Long> manageOrgInfo1 = MANAGE_ORG_APPLICATION_SERVICE.getManageOrgInfo("1", "soefam_filpermanage");
        LOG.info("FilForRecLayoutPlugin one is {} ", manageOrgInfo1);

        // 获取所有管理机构信息
        List<Long> manageOrgInfo = MANAGE_ORG_APPLICATION_SERVICE.getManageOrgInfo("2", "soefam_filpermanage");
        LOG.info("FilForRecLayoutPlugin all is {} ", manageOrgInfo);
        // 按人员及管理机构查询申请数据
        DynamicObject[] dynamicObjectList = FA_APPLY_QUERY_SERVICE.getFaApplyByFilPersonId(globalPersonId, manageOrgInfo, manageOrgInfo0, manageOrgInfo1);
        List<DynamicObject> dynObjFRec = Arrays.asList(dynamicObjectList);
        for (DynamicObject dynamicObject : dynObjFRec){
            // sortdate is set on the loaded objects only for ordering: type A records use
            // planlenddate, and every other type uses planleavedate.
            if ("A".equals(dynamicObject.getString("applyformtype"))) {
                dynamicObject.set("sortdate", dynamicObject.getDate("planlenddate"));
            }else {
                dynamicObject.set("sortdate", dynamicObject.getDate("planleavedate"));
            }

        }

        // The comparison is on dates and then reversed, so records appear newest first and a
        // record with no date last.
        dynObjFRec= dynObjFRec.stream().sorted(Comparator.comparing((DynamicObject obj)->obj.getDate("sortdate"),
                Comparator.nullsFirst(Comparator.naturalOrder())).reversed()).collect(Collectors.toList());



        // forrecflex is hidden before the records are examined, while nodataflex is hidden only
        // when there is at least one record.
        this.getView().setVisible(Boolean.FALSE, "forrecflex");
        if (dynObjFRec.size() != 0) {
            this.getView().setVisible(Boolean.FALSE, "nodataflex");
            Integer index = 0;
            // Keys are the 1-based positions as strings; for example, three records give
            // {"1":1,"2":2,"3":3} in jsonstr.
            HashMap<String, Integer> keyMap = Maps.newHashMapWithExpectedSize(dynObjFRec.size());
            for (int position = 1; position <= dynObjFRec.size(); position++) {
                keyMap.put(String.valueOf(position), position);
            }
            getView().getModel().setValue(JSON_STR, JSON.toJSONString(keyMap));
            for (DynamicObject faPojo : dynObjFRec) {
                String faid = faPojo.getString("id");
                FlexPanelAp flexPanelAp = new FlexPanelAp();
                // A fresh panel is built for each record inside forrecflex under that record's id,
                // then used as the host for the record's embedded form.
                ON_BUS_HAND_INS_SERVICE.buildContainer("forrecflex", this.getView(), faPojo.getString("id"), flexPanelAp);
                HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(8);
                paramMap.put("showType", "1");
                paramMap.put("faid", faid);
                paramMap.put("globalpersonid", globalPersonId);
                // Pre-increment makes later run 1, 2, and so on, the same numbers used as keys in
                // jsonstr.
                paramMap.put("later", ++index);
                ON_BUS_HAND_INS_SERVICE.showOnBusHandInsForm("soefam_foraffrec", this.getView(), flexPanelAp, paramMap);
            }
        }
    }



}
