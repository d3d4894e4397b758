/*
 * Builds the rows of a report on certificates that have been lent out: one row per lent-out
 * registration, enriched with the return record, the certificate, its holder, posting details and
 * the matching completed application. The single query method first narrows the certificates by
 * data permission, organisation and management unit, then pulls each related table with a separate
 * id-list query. The results are combined through a chain of DataSet left joins and one inner
 * join, then filtered and sorted. The final sorted DataSet is returned and every intermediate
 * DataSet is closed along the way.
 */
package kd.sihc.soefam.formplugin.web.foreledger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soefam.business.application.service.manageorg.ManageOrgApplicationService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.enums.ForAffProcessStatusEnum;
import kd.sihc.soefam.common.utils.PermissionUtils;
import kd.sihc.soefam.common.utils.StopWatchUtils;

import org.apache.commons.lang3.time.StopWatch;

/**
 * Report data plugin that holds no instance state; every lookup goes through the static helpers
 * below, so all calls to query share them.
 */
public final class CertUsageReportListPlugin extends AbstractReportListDataPlugin {
    
    /**
     * Helpers for the certificate-usage entities: lent-out registrations, return registrations,
     * applications, certificates and filed-person records, each queried by id list in query.
     */
    private static final HRBaseServiceHelper CERTLENTOUTREG_HELPER = new HRBaseServiceHelper("soefam_certlentoutreg");
    private static final HRBaseServiceHelper CERTRETURNREG_HELPER = new HRBaseServiceHelper("soefam_certreturnreg");
    private static final HRBaseServiceHelper FAAPPLICATION_HELPER = new HRBaseServiceHelper("soefam_faapplication");
    private static final HRBaseServiceHelper CERTIFICATE_HELPER = new HRBaseServiceHelper("soefam_certificate");
    private static final HRBaseServiceHelper FILPERMANAGE_HELPER = new HRBaseServiceHelper("soefam_filpermanage");

    /**
     * Helpers for the holder's posting: the posting relation and the company, admin org, position
     * and job names it points to, plus employee name and number.
     */
    private static final HRBaseServiceHelper EMPPOSORGREL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");
    private static final HRBaseServiceHelper ADMINORGHR_HELPER = new HRBaseServiceHelper("haos_adminorghrf7");
    private static final HRBaseServiceHelper POSITIONHR_HELPER = new HRBaseServiceHelper("hbpm_positionhrf7");
    private static final HRBaseServiceHelper STPOSITION_HELPER = new HRBaseServiceHelper("hbpm_stposition");
    private static final HRBaseServiceHelper JOBHR_HELPER = new HRBaseServiceHelper("hbjm_jobhr");
    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /**
     * Helpers for certificate type names and control classification, and for certificate numbers
     * held in the certinfo records.
     */
    private static final HRBaseServiceHelper CONCERTTYPE_HELPER = new HRBaseServiceHelper("soefam_concerttype");
    private static final HRBaseServiceHelper CERTINFO_HELPER = new HRBaseServiceHelper("soefam_certinfo");
    /**
     * Service that supplies the management units the current user is authorised for; query uses it
     * only when the manageorg filter is left empty.
     */
    private static final ManageOrgApplicationService MANAGE_ORG_APPLICATION_SERVICE =
        ServiceFactory.getService(ManageOrgApplicationService.class);
    /**
     * Helper for the cadre file, which gives the cadre category name that takes priority over the
     * cadre type in the output.
     */
    private static final HRBaseServiceHelper CADREFILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    /**
     * bos_org resolves the filed person's org name (listorg), while ORGHR_HELPER resolves the
     * management unit name (listmanorg) from the same entity as ADMINORGHR_HELPER.
     */
    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("bos_org");
    private static final HRBaseServiceHelper ORGHR_HELPER = new HRBaseServiceHelper("haos_adminorghrf7");

    /**
     * Produces the report DataSet from the filter items qregisterstate, org, manageorg and
     * isgoabroad; the second argument is not read.
     */
    @Override
    public DataSet query(final ReportQueryParam reportQueryParam, final Object o) throws Throwable {

        // Register states come as a comma-separated string; empty entries are dropped, so "1,,2"
        // becomes ["1","2"], and an empty filter falls back to all three states "0", "1" and "2".
        String registerState = reportQueryParam.getFilter().getFilterItem("qregisterstate").getString();
        List<String> listState = Arrays.asList("0", "1", "2");
        if (HRStringUtils.isNotEmpty(registerState)) {
            listState =
                Arrays.stream(registerState.split(",")).filter(obj -> !obj.isEmpty()).collect(Collectors.toList());
        }
        // Lent-out rows are limited to the chosen states, and applications only to those whose
        // process status is complete.
        QFilter lentOutQFilter = new QFilter( "registerstate", QCP.in, listState);
        QFilter applicationQFilter =
            new QFilter("processstatus", QCP.equals, ForAffProcessStatusEnum.STATUS_COMP.getKey());
        // 按证件数据权限过滤
        StopWatch stopWatch = StopWatchUtils.startWatchTime();
        // Starts from the certificate data-permission filter, which may be null; every later
        // condition is either taken as the filter when it is null or added to it.
        QFilter certificateQFilter = PermissionUtils.getPermissionQFilter("soefam_certificate");
        StopWatchUtils.stopWatchTime(stopWatch, CertUsageReportListPlugin.class, "query", "getPermissionQFilter");

        // With orgs chosen on the form, the holder's org must be one of them; otherwise the
        // holder's org is limited to the orgs the user has permission for on soefam_filpermanage.
        if (!ObjectUtils.isEmpty(reportQueryParam.getFilter().getFilterItem("org").getString())) {
            List<Long> orgIdList = new ArrayList<>(8);
            for (DynamicObject org : (DynamicObjectCollection)reportQueryParam.getFilter().getFilterItem("org").getValue()) {
                orgIdList.add(org.getLong("id"));
            }
            if (orgIdList.size() > 0) {
                if (certificateQFilter == null) {
                    certificateQFilter = new QFilter("filperson.org", QCP.in, orgIdList);
                } else {
                    certificateQFilter.and(new QFilter("filperson.org", QCP.in, orgIdList));
                }
            }
        } else {
            QFilter permOrgs = PermissionUtils.getUserHasPermOrgs("soefam_filpermanage", "filperson.org");
            if (certificateQFilter == null) {
                certificateQFilter = permOrgs;
            } else {
                certificateQFilter.and(permOrgs);
            }
        }

        // Chosen management units restrict manageorg directly; with none chosen, the list comes
        // from the authorised management units for the certificate entity.
        DynamicObjectCollection manageOrg = (DynamicObjectCollection)reportQueryParam.getFilter().getFilterItem("manageorg").getValue();
        if (!ObjectUtils.isEmpty(manageOrg)) {
            List<Long> manageOrgIdList = manageOrg.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
            QFilter manageOrgQFilter = new QFilter("manageorg", QCP.in, manageOrgIdList);
            if (certificateQFilter == null) {
                certificateQFilter = manageOrgQFilter;
            } else {
                certificateQFilter.and(manageOrgQFilter);
            }
        } else {
            //管理单位授权，管理单位筛选框过滤
            List<Long> manageOrgIdList = MANAGE_ORG_APPLICATION_SERVICE.getManageOrgInfo("2", "soefam_certificate");
            QFilter manageOrgQFilter = new QFilter("manageorg", QCP.in, manageOrgIdList);
            if (certificateQFilter == null) {
                certificateQFilter = manageOrgQFilter;
            } else {
                certificateQFilter.and(manageOrgQFilter);
            }
        }

        // 过滤有权限的证件ID
        stopWatch.reset();stopWatch.start();
        // Collects the permitted certificate ids once; this list is reused for the detail query,
        // the lent-out query and the return query, so all three see the same certificates.
        DataSet certificateIdSet = CERTIFICATE_HELPER.queryDataSet(this.getClass().getName(),
            "id", new QFilter[] {certificateQFilter});
        List<Long> certificateIds = new ArrayList<>(10);
        for (Row row : certificateIdSet) {
            certificateIds.add(row.getLong("id"));
        }
        // Re-reads the certificates by id with the columns the joins need: type, certinfo, on-file
        // number, filed person and management unit.
        String certificateSelectFields = "id,concerttype,certinfo,onfilenum,filperson,manageorg";
        DataSet certificate = CERTIFICATE_HELPER.queryDataSet(this.getClass().getName(),
            certificateSelectFields, new QFilter[] {new QFilter("id", QCP.in, certificateIds)});
        StopWatchUtils.stopWatchTime(stopWatch, CertUsageReportListPlugin.class, "query", "certificate DataSet");

        // 管理单位
        stopWatch.reset();stopWatch.start();
        List<Long> concerttypeIds = new ArrayList<>(10);
        List<Long> manorgIds = new ArrayList<>(10);
        // Iterating a DataSet consumes it, so ids are gathered from a copy and certificate stays
        // usable for the joins that follow.
        for (Row row : certificate.copy()) {
            concerttypeIds.add(row.getLong("concerttype"));
            manorgIds.add(row.getLong("manageorg"));
        }
        DataSet manOrg = ORGHR_HELPER.queryDataSet(this.getClass().getName(),
                "id,name as listmanorg", new QFilter[] {new QFilter("id", QCP.in, manorgIds)});
        // Adds the management unit name as listmanorg; a certificate whose unit is not found keeps
        // its row with a null name, because the join is a left join.
        certificate = certificate.leftJoin(manOrg).on("manageorg", "id").select(
                new String[] {"id","concerttype","certinfo","onfilenum","filperson","manageorg"},
                new String[] {"listmanorg"}).finish();

        // 证件类别 concerttype
        String concerttypeSelectFields = "id,name as concerttype,controlclassify";
        // The type name is aliased to concerttype so that it replaces the type id column when
        // joined later; controlclassify travels with it.
        DataSet concerttype = CONCERTTYPE_HELPER.queryDataSet(this.getClass().getName(), concerttypeSelectFields,
            new QFilter[] {new QFilter("id", QCP.in, concerttypeIds)});
        StopWatchUtils.stopWatchTime(stopWatch, CertUsageReportListPlugin.class, "query", "concerttype");

        // 证件 certinfo
        stopWatch.reset();stopWatch.start();
        // Gathers certinfo ids from another copy so that the certificate number can be joined in
        // later.
        List<Long> certinfoId = new ArrayList<>(10);
        for (Row row : certificate.copy()) {
            certinfoId.add(row.getLong("certinfo"));
        }
        String certinfoSelectFields = "id,certnumber";
        DataSet certinfo = CERTINFO_HELPER.queryDataSet(this.getClass().getName(), certinfoSelectFields,
            new QFilter[] {new QFilter("id", QCP.in, certinfoId)});
        StopWatchUtils.stopWatchTime(stopWatch, CertUsageReportListPlugin.class, "query", "certinfo");

        // 任免档案
        stopWatch.reset();stopWatch.start();
        // Filed-person ids come from the certificate rows and drive the filed-person query.
        List<Long> filglobalPersonIds = new ArrayList<>(10);
        for (Row row : certificate.copy()) {
            filglobalPersonIds.add(row.getLong("filperson"));
        }
        StopWatchUtils.stopWatchTime(stopWatch, CertUsageReportListPlugin.class, "query", "filperson.getid");
        stopWatch.reset();stopWatch.start();
        String filpersonSelectFields = "id,employee,empposorgrel,cadrefile,org";
        DataSet filperson = FILPERMANAGE_HELPER.queryDataSet(this.getClass().getName(), filpersonSelectFields,
            new QFilter[] {new QFilter("id", QCP.in, filglobalPersonIds)});


        List<Long> employeeIds = new ArrayList<>(10);
        List<Long> orgIds = new ArrayList<>(10);
        List<Long> cadreFileIds = new ArrayList<>(10);
        // One pass over the filed persons collects employee, org and cadre file ids; a cadre file
        // id of 0 or less is treated as unset and skipped.
        for (Row row : filperson.copy()) {
            employeeIds.add(row.getLong("employee"));
            orgIds.add(row.getLong("org"));
            Long cadreFileId = row.getLong("cadrefile");
            if (cadreFileId > 0) {
                cadreFileIds.add(cadreFileId);
            }
        }

        // 组织
        DataSet listOrg = ORG_HELPER.queryDataSet(this.getClass().getName(),
                "id,name as listorg", new QFilter[] {new QFilter("id", QCP.in, orgIds)});
        // Replaces the org id with its name as listorg and drops the id column, so later selects
        // refer only to listorg.
        filperson = filperson.leftJoin(listOrg).on("org", "id").select(
                new String[] {"id","employee","empposorgrel","cadrefile"},
                new String[] {"listorg"}).finish();
        // 员工
        DataSet employee = EMPLOYEE_HELPER.queryDataSet(this.getClass().getName(),
            "id,name,empnumber as number", new QFilter[] {new QFilter("id", QCP.in, employeeIds)});
        // Adds the employee's name and number; the number comes from empnumber through the alias.
        DataSet filpersonWithEmployee = filperson.leftJoin(employee).on("employee", "id")
            .select(new String[] {"id", "employee", "empposorgrel", "cadrefile", "listorg"},
                new String[] {"name", "number"}).finish();
        StopWatchUtils.stopWatchTime(stopWatch, CertUsageReportListPlugin.class, "query", "filperson DataSet");

        stopWatch.reset();stopWatch.start();
        // Cadre category names are read for the collected cadre file ids only.
        DataSet cadreFile = CADREFILE_HELPER.queryDataSet(this.getClass().getName(),
                "id,cadrecategory.name as cadrecategory", new QFilter[] {new QFilter("id", QCP.in, cadreFileIds)});
        StopWatchUtils.stopWatchTime(stopWatch, CertFileRegListDataPlugin.class, "query", "person");

        // 根据任免档案获取组织任职信息 empposorgrel
        stopWatch.reset();stopWatch.start();
        // Posting relation ids come from the filed persons, and their company, admin org, position
        // and job ids are aliased with an id suffix so that the joined names can take the plain
        // column names.
        List<Long> empposorgrelids = new ArrayList<>(10);
        for (Row row : filperson.copy()) {
            empposorgrelids.add(row.getLong("empposorgrel"));
        }
        StopWatchUtils.stopWatchTime(stopWatch, CertUsageReportListPlugin.class, "query", "empposorgrel.getid");

        stopWatch.reset();stopWatch.start();
        String empposorgrelSelectFields = "id,company as companyid,adminorg as adminorgid,position as positionid,job as jobid";
        DataSet empposorgrel = EMPPOSORGREL_HELPER.queryDataSet(this.getClass().getName(), empposorgrelSelectFields,
            new QFilter[] {new QFilter("id", QCP.in, empposorgrelids)});
        // Company and admin org names are both read from the admin org entity, one query per id
        // list.
        List<Long> companyIds = new ArrayList<>(10);
        for (Row row : empposorgrel.copy()) {
            companyIds.add(row.getLong("companyid"));
        }
        DataSet company = ADMINORGHR_HELPER.queryDataSet(this.getClass().getName(),
            "id,name as company", new QFilter[] {new QFilter("id", QCP.in, companyIds)});

        List<Long> adminorgIds = new ArrayList<>(10);
        for (Row row : empposorgrel.copy()) {
            adminorgIds.add(row.getLong("adminorgid"));
        }
        DataSet adminorg = ADMINORGHR_HELPER.queryDataSet(this.getClass().getName(),
            "id,name as adminorg", new QFilter[] {new QFilter("id", QCP.in, adminorgIds)});

        List<Long> positionIds = new ArrayList<>(10);
        for (Row row : empposorgrel.copy()) {
            positionIds.add(row.getLong("positionid"));
        }
        DataSet position = POSITIONHR_HELPER.queryDataSet(this.getClass().getName(),
            "id,name as position", new QFilter[] {new QFilter("id", QCP.in, positionIds)});

        List<Long> jobIds = new ArrayList<>(10);
        for (Row row : empposorgrel.copy()) {
            jobIds.add(row.getLong("jobid"));
        }
        DataSet job = JOBHR_HELPER.queryDataSet(this.getClass().getName(),
            "id,name as job", new QFilter[] {new QFilter("id", QCP.in, jobIds)});

        // Four left joins in a row add company, adminorg, position and job names, each select
        // carrying the earlier columns forward, so a missing reference leaves only that name null.
        DataSet empposorgrelCompany = empposorgrel.leftJoin(company).on("companyid", "id")
            .select(new String[]{"id","companyid","adminorgid","positionid","jobid"},
            new String[] {"company"}).finish();
        DataSet empposorgrelAdminOrg = empposorgrelCompany.leftJoin(adminorg).on("adminorgid", "id")
            .select(new String[]{"id","companyid","adminorgid","positionid","jobid","company"},
            new String[] {"adminorg"}).finish();
        DataSet empposorgrelPosition = empposorgrelAdminOrg.leftJoin(position).on("positionid", "id")
            .select(new String[]{"id","companyid","adminorgid","positionid","jobid","company","adminorg"},
            new String[] {"position"}).finish();
        DataSet empposorgrelJob = empposorgrelPosition.leftJoin(job).on("jobid", "id")
            .select(new String[]{"id","companyid","adminorgid","positionid","jobid","company","adminorg","position"},
            new String[] {"job"}).finish();
        StopWatchUtils.stopWatchTime(stopWatch, CertUsageReportListPlugin.class, "query", "empposorgrel DataSet");

        stopWatch.reset();stopWatch.start();




        // The same certificate id list limits both the lent-out and the return registrations.
        QFilter certificateIdQFilter = new QFilter("certificate", QCP.in, certificateIds);
        String certLentOutSelectFields = "certificate,faid,lenddate,registerstate";
        DataSet certLentOut = CERTLENTOUTREG_HELPER.queryDataSet(this.getClass().getName(), certLentOutSelectFields,
            lentOutQFilter.and(certificateIdQFilter).toArray());

        String certReturnSelectFields = "certificate,faid,returndate,goabroad";
        DataSet certReturnReg = CERTRETURNREG_HELPER.queryDataSet(this.getClass().getName(), certReturnSelectFields,
            certificateIdQFilter.toArray());
        StopWatchUtils.stopWatchTime(stopWatch, CertUsageReportListPlugin.class, "query", "certLentOut DataSet");

        stopWatch.reset();stopWatch.start();
        // Application ids come from the lent-out rows, and only completed applications among them
        // are read.
        List<Long> faIds =  new ArrayList<>(10);
        for (Row row : certLentOut.copy()) {
            faIds.add(row.getLong("faid"));
        }
        String applicationSelectFields = "id,auditdate,submittime,gotocountry.fbasedataid.name AS gotocountry,planlenddate,planreturndate,planleavedate,planbackdate,abrreasonprivate.name abrreasonprivate,abrtaskprop.name abrtaskprop,applyformtype";
        DataSet application = FAAPPLICATION_HELPER.queryDataSet(this.getClass().getName(),
            applicationSelectFields, applicationQFilter.and("id", QCP.in, faIds).toArray());
        // gotocountry is a multi-value field, so one application can give several rows; grouping
        // on all other columns and concatenating gotocountry gives one row per application, so the
        // later join on faid does not duplicate lent-out rows.
        DataSet applicationGoToCountry =
            application.groupBy(new String[] {"auditdate", "submittime", "id", "planlenddate", "planreturndate",
                "planleavedate", "planbackdate", "abrreasonprivate", "abrtaskprop", "applyformtype"})
                .groupConcat("gotocountry")
                .finish();
        StopWatchUtils.stopWatchTime(stopWatch, CertUsageReportListPlugin.class, "query", "application DataSet");


        stopWatch.reset();stopWatch.start();
        // Adds the type name and control classification to each certificate, then its certificate
        // number.
        DataSet certificateConcertType = certificate.leftJoin(concerttype).on("concerttype", "id").select(
                new String[] {"id","filperson","onfilenum","certinfo","listmanorg"},
                new String[] {"concerttype", "controlclassify"}).finish();

        DataSet certificateCertInfo = certificateConcertType.leftJoin(certinfo).on("certinfo", "id").select(
                new String[] {"id","filperson","certinfo","onfilenum","concerttype","controlclassify","listmanorg"},
                new String[] {"certnumber"}).finish();
        // Adds the cadre category to each filed person, then the four posting names.
        filpersonWithEmployee = filpersonWithEmployee.leftJoin(cadreFile).on("cadrefile", "id").select(
                new String[] {"id","employee","empposorgrel","name","number","listorg"},
                new String[] {"cadrecategory"}).finish();
        DataSet filpersonDataSet = filpersonWithEmployee.leftJoin(empposorgrelJob).on("empposorgrel", "id").select(
                new String[] {"id","employee","name","number","cadrecategory","listorg"},
                new String[] {"company", "adminorg", "position", "job"}).finish();
        // Merges the holder details into each certificate row, keeping the employee id for the
        // cadre-type join further on.
        DataSet certificateDataSet = certificateCertInfo.leftJoin(filpersonDataSet).on("filperson", "id").select(
                new String[] {"id","filperson","certinfo","concerttype","certnumber","onfilenum","controlclassify", "listmanorg"},
                new String[] {"name", "number", "company", "adminorg", "position", "job", "cadrecategory","employee","listorg"}
                ).finish();

        // Pairs each lend with the return for the same application and certificate, matching both
        // keys; a lend with no return keeps null returndate and goabroad.
        DataSet lentOutReturn = certLentOut.leftJoin(certReturnReg).on("faid", "faid").on("certificate", "certificate")
            .select(new String[] {"faid", "certificate", "lenddate", "registerstate"},
                new String[] {"returndate", "goabroad"})
            .finish();
        // An inner join, so a lent-out row appears only when its certificate is in
        // certificateDataSet.
        DataSet lentOutCertificate = lentOutReturn.join(certificateDataSet)
                .on("certificate", "id")
                .select(new String[] {"id", "filperson","certinfo", "faid", "lenddate", "returndate", "goabroad", "registerstate"},
                    new String[] {"controlclassify", "name", "number","concerttype", "certnumber", "company", "adminorg",
                        "position","onfilenum","job","cadrecategory","employee","listorg","listmanorg"}).finish();
        // Cadre types are looked up by employee id and are used only when the cadre file gives no
        // category.
        DataSet empCadre = IEmpCadreWrapperService.getInstance().getEmpCadreDataSetByEmployeeId(this.getClass().getName(),
            employeeIds, "id,employee,cadretype.name as cadretype");
        lentOutCertificate = lentOutCertificate.leftJoin(empCadre).on("employee", "employee").select(
                new String[] {"id","filperson","certinfo","faid","lenddate","returndate","goabroad","registerstate","controlclassify","number","name","concerttype","certnumber","company","adminorg","position","onfilenum","job","cadrecategory","employee","listorg","listmanorg"},
                new String[] {"cadretype"}).finish();
        // The CASE columns pick one value from each pair: the cadre file category, else the cadre
        // type; planned lend date, else planned leave date; planned return date, else planned back
        // date. When applyformtype is 'C' the task property is used, otherwise the private reason.
        // A concatenated country of the text 'null' is shown as an empty string.
        DataSet lentOutFull = lentOutCertificate.leftJoin(applicationGoToCountry).on("faid", "id")
            .select(new String[] {"id", "filperson","certinfo", "faid", "controlclassify", "number", "lenddate", "name",
                    "concerttype", "certnumber", "company", "adminorg", "position", "onfilenum","job",
                    "returndate", "goabroad", "registerstate",
                    "CASE WHEN cadrecategory is null THEN cadretype ELSE cadrecategory END AS cadretypename","employee","listorg","listmanorg"},
                new String[] {"auditdate", "CASE WHEN gotocountry ='null' THEN '' ELSE gotocountry END AS gotocountry",
                "planlenddate",
                "planreturndate",
                "planleavedate",
                "planbackdate",
                "CASE WHEN planlenddate IS NULL THEN planleavedate ELSE planlenddate END AS planlendorleavedate",
                "applyformtype",
                "CASE WHEN planreturndate IS NULL THEN planbackdate ELSE planreturndate END AS planreturnorbackdate",
                "CASE WHEN applyformtype ='C' THEN abrtaskprop ELSE abrreasonprivate END AS abrreasonprivate"})
            .finish();


        // The isgoabroad filter applies only when exactly one non-empty value remains: "1," keeps
        // rows whose goabroad equals "1", while "0,1" or an empty value leaves every row.
        String value = reportQueryParam.getFilter().getFilterItem("isgoabroad").getString();
        if (!ObjectUtils.isEmpty(value)) {
            String[] split = value.split(",");
            List<String> goAbroadValues = new ArrayList<>(Arrays.asList(split));
            if (goAbroadValues.size() != 0) {
                goAbroadValues.removeIf(String::isEmpty);
                if (goAbroadValues.size() == 1) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("isgoabroad", goAbroadValues.get(0));
                    lentOutFull = lentOutFull.filter("goabroad == isgoabroad", params);
                }
            }

        }

        // Newest audit date first; the sorted DataSet is the one returned.
        DataSet rows = lentOutFull.orderBy(new String[]{"auditdate desc"});

        // Each intermediate DataSet, including those replaced by reassignment, is closed here
        // through its own variable.
        closeDataSet(certificateIdSet);
        closeDataSet(certificate);
        closeDataSet(manOrg);
        closeDataSet(concerttype);
        closeDataSet(certinfo);
        closeDataSet(filperson);
        closeDataSet(listOrg);
        closeDataSet(employee);
        closeDataSet(filpersonWithEmployee);
        closeDataSet(cadreFile);
        closeDataSet(empposorgrel);
        closeDataSet(company);
        closeDataSet(adminorg);
        closeDataSet(position);
        closeDataSet(job);
        closeDataSet(empposorgrelCompany);
        closeDataSet(empposorgrelAdminOrg);
        closeDataSet(empposorgrelPosition);
        closeDataSet(empposorgrelJob);
        closeDataSet(certLentOut);
        closeDataSet(certReturnReg);
        closeDataSet(application);
        closeDataSet(applicationGoToCountry);
        closeDataSet(certificateConcertType);
        closeDataSet(certificateCertInfo);
        closeDataSet(filpersonDataSet);
        closeDataSet(certificateDataSet);
        closeDataSet(lentOutReturn);
        closeDataSet(lentOutCertificate);
        closeDataSet(empCadre);
        closeDataSet(lentOutFull);

        StopWatchUtils.stopWatchTime(stopWatch, CertUsageReportListPlugin.class, "query", "join DataSet");

        return rows;
    }

    /**
     * Tolerates null, so every variable can be passed without checking it first.
     */
    private void closeDataSet(DataSet dataSet) {
        if (dataSet != null) {
            dataSet.close();
        }
    }

}
