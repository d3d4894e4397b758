/*
 * Fills a read-only summary form for one foreign-affairs application and one person.
 * beforeBindData reads the faid and globalpersonid custom parameters, loads the application bill
 * and the person's certificate lend-out and return registrations, and writes the header fields and
 * one entry row per lent certificate. The bill id it stores in billid is what click later uses to
 * open the application in view mode. afterBindData then reads a JSON string held by the domain
 * service for this view and, when it parses to an empty map, reveals a panel on the parent view.
 * The three query and domain services are fetched once per class and shared by every instance.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.sihc.soefam.business.domain.certificate.CertificateForRegDomainService;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;
import kd.sihc.soefam.common.constants.certificate.CertificateFRecConstants;

public final class ForAffRecPlugin extends AbstractFormPlugin implements CertificateConstants, CertificateFRecConstants {

    private static final Log LOG = LogFactory.getLog(ForAffRecPlugin.class);

    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);
    private static final CertificateQueryService CERTIFICATE_QUERY_SERVICE = ServiceFactory.getService(CertificateQueryService.class);
    private static final CertificateForRegDomainService CERTIFICATEFORREG_DOMAIN_SERVICE = ServiceFactory.getService(CertificateForRegDomainService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only the view control gets a click listener, and click ignores any other key.
        this.addClickListeners("view");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if ("view".equals(key)) {
            // billid holds the application id as a string, set in beforeBindData; when it is null
            // no form is opened.
            String billId = (String) this.getView().getModel().getValue("billid");
            if (billId != null) {
                BillShowParameter showParameter = FAApplicationService.getBillShowParameter(Long.valueOf(billId));
                showParameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(showParameter);
            }
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        this.getView().hideLoading();

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // faid arrives as a string and globalpersonid as a Long; both are used directly by
        // Long.valueOf and the queries below, so the caller must pass them.
        String faId = (String) customParams.get("faid");
        LOG.info("ForAffRecPlugin info beforeBindData fail , faId is {} ", faId);
        Long globalPersonId = (Long) customParams.get("globalpersonid");
        LOG.info("ForAffRecPlugin info beforeBindData fail , globalPersonId is {} ", globalPersonId);

        //所有 借出 登记单中借出日期不为空的
        DynamicObject[] dynObjLend = CERTIFICATE_QUERY_SERVICE.queryLentOutRegByFilPersonId(globalPersonId, Collections.singletonList(Long.valueOf(faId)));
        // Only registrations whose lenddate reads as non-null are kept, and each kept record
        // becomes exactly one entry row below.
        List<DynamicObject> lendList = Arrays.stream(dynObjLend).filter(dynamicObject -> ((dynamicObject.getString("lenddate")) != null)).collect(Collectors.toList());

        DynamicObject fRec = FA_APPLY_QUERY_SERVICE.getFaBillById(Long.valueOf(faId));
        // Country names are joined with ';' and no trailing separator, so names A then B give A;B,
        // and no countries give an empty value.
        StringBuffer goToCountry = new StringBuffer();
        DynamicObjectCollection goToCountryCollection = fRec.getDynamicObjectCollection("gotocountry");
        for (DynamicObject object : goToCountryCollection) {
            String countryName = object.getString("fbasedataid.name");
            if (goToCountry.length() != 0) {
                goToCountry.append(";").append(countryName);
            } else {
                goToCountry.append(countryName);
            }
        }
        this.getView().getModel().setValue("billid", fRec.getString("id"));
        this.getView().getModel().setValue("gotocountry", goToCountry);
        this.getView().getModel().setValue("applyformtype", fRec.getString("applyformtype"));
        this.getView().getModel().setValue("processstatus", fRec.getString("processstatus"));
        //计划借出日期 ， 计划归还日期
        long planNum = 0L;
        // Type A reads its dates from planlenddate and planreturndate and hides the country field
        // and its divider; every other type reads planleavedate and planbackdate.
        if ("A".equals(fRec.getString("applyformtype"))) {
            this.getView().setVisible(Boolean.FALSE, "gotocountry");
            this.getView().setVisible(Boolean.FALSE, "verticalline");
            Date planLeaveDate = fRec.getDate("planlenddate");
            Date planBackDate = fRec.getDate("planreturndate");
            this.getView().getModel().setValue("planleavedate", planLeaveDate);
            this.getView().getModel().setValue("planbackdate", planBackDate);
            if (planLeaveDate != null && planBackDate != null) {
                Long startTime = planLeaveDate.getTime();
                Long endTime = planBackDate.getTime();
                planNum = endTime - startTime;
                // The millisecond span is divided down to whole days, truncating any part day,
                // then 1 is added so both ends count: leaving at midnight and returning two days
                // later at midnight gives 172800000 ms, 2 days, plannum 3. When either date is
                // null plannum stays 0.
                planNum = planNum / 24 / 60 / 60 / 1000 + 1;
            }
        } else {
            Date planLeaveDate = fRec.getDate("planleavedate");
            Date planBackDate = fRec.getDate("planbackdate");
            this.getView().getModel().setValue("planleavedate", planLeaveDate);
            this.getView().getModel().setValue("planbackdate", planBackDate);
            if (planLeaveDate != null && planBackDate != null) {
                Long startTime = planLeaveDate.getTime();
                Long endTime = planBackDate.getTime();
                planNum = endTime - startTime;
                planNum = planNum / 24 / 60 / 60 / 1000 + 1;
            }
        }
        this.getView().getModel().setValue("plannum", planNum);

        //清空之前缓存在内存中的内容
        CERTIFICATEFORREG_DOMAIN_SERVICE.remove(this.getView(), this.getView().getFormShowParameter().getCustomParams().get("later").toString());

        if (lendList.size() != 0) {
            DynamicObject[] returnList = CERTIFICATE_QUERY_SERVICE.queryReturnRegByFilPersonId(globalPersonId, Collections.singletonList(Long.valueOf(faId)));
            // Existing rows are cleared and exactly lendList.size() new rows made, so num walks
            // rows 0 to n-1 in the same order as lendList.
            this.getView().getModel().deleteEntryData("entryentity");
            this.getView().getModel().batchCreateNewEntryRow("entryentity", lendList.size());
            int num = 0;
            for (DynamicObject objLend : lendList) {
                String certId = objLend.getDynamicObject("certificate").getString("id");
                // concerttype is left null when the lent certificate has no type.
                this.getView().getModel().setValue("concerttype", objLend.getDynamicObject("certificate").getDynamicObject("concerttype") == null ? null : objLend.getDynamicObject("certificate").getDynamicObject("concerttype").get("id"), num);
                this.getView().getModel().setValue("lenddate", objLend.getDate("lenddate"), num);
                this.getView().getModel().setValue("receiver", objLend.getString("receiver"), num);

                // A return registration is matched by certificate id; if several match, each
                // overwrites returndate and the last in returnList wins, and with no match the row
                // keeps no return date.
                for (DynamicObject objReturn : returnList) {
                    if (certId.equals(objReturn.getDynamicObject("certificate").getString("id"))) {
                        this.getView().getModel().setValue("returndate", objReturn.getDate("returndate"), num);
                    }
                }
                num++;
            }
        } else {
            // With no lent certificates the entry panel is hidden and no rows are written.
            this.getView().setVisible(Boolean.FALSE, "forcardflex");
        }

    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // The string is read from the domain service for this view; a null or empty string means
        // nothing further happens.
        String jsonStr = CERTIFICATEFORREG_DOMAIN_SERVICE.getJsonStr(this.getView());
        if (!StringUtils.isEmpty(jsonStr)) {
            HashMap<String, Integer> map = JSON.parseObject(jsonStr, HashMap.class);
            // An empty JSON object such as {} makes the parent's forrecflex panel visible;
            // sendFormAction then sends that change on the parent view, which is changed from this
            // child form.
            if (map.isEmpty()) {
                this.getView().getParentView().setVisible(Boolean.TRUE, "forrecflex");
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }
}
