/*
 * Builds the report dataset that lists each in-storage and out-of-storage registration of the
 * certificates the current user may see. Each row carries the certificate's details, holder,
 * organisation, post and cadre category. The query method first assembles one QFilter from
 * permissions and the org and manageorg filter items, then loads certificate ids. Stage by stage,
 * it collects foreign-key ids from each loaded dataset and fetches the related entity with an "in"
 * filter. The lookups are left-joined onto the certificate rows, inner-joined with the merged
 * registration rows, and sorted newest first.
 */
package kd.sihc.soefam.formplugin.web.foreledger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soefam.business.application.service.manageorg.ManageOrgApplicationService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.ledger.ForeignLedgerConstants;
import kd.sihc.soefam.common.utils.PermissionUtils;
import kd.sihc.soefam.common.utils.StopWatchUtils;

import org.apache.commons.lang3.time.StopWatch;

/**
 * @Description 证照台账-证照登记-取证信息查询列表数据插件
 */
public final class CertFileRegListDataPlugin extends AbstractReportListDataPlugin implements ForeignLedgerConstants {

    /**
     * Each helper is bound to one entity by its number, and every queryDataSet call below reads
     * from that entity, passing the class name as the algo key.
     */
    private final static HRBaseServiceHelper CERTIFICATE_HELPER = new HRBaseServiceHelper("soefam_certificate");
    private final static HRBaseServiceHelper CERTINREG_HELPER = new HRBaseServiceHelper("soefam_certinreg");
    private final static HRBaseServiceHelper CERTOUTREG_HELPER = new HRBaseServiceHelper("soefam_certoutreg");
    private final static HRBaseServiceHelper FILPERMANAGE_HELPER = new HRBaseServiceHelper("soefam_filpermanage");
    private final static HRBaseServiceHelper EMPPOSORGREL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    /**
     * ADMINORGHR_HELPER and ORGHR_HELPER are built on the same entity; the first resolves company
     * and administrative-org names, the second management-unit names.
     */
    private final static HRBaseServiceHelper ADMINORGHR_HELPER = new HRBaseServiceHelper("haos_adminorghrf7");
    private final static HRBaseServiceHelper POSITIONHR_HELPER = new HRBaseServiceHelper("hbpm_positionhrf7");
    private final static HRBaseServiceHelper STPOSITION_HELPER = new HRBaseServiceHelper("hbpm_stposition");
    private final static HRBaseServiceHelper JOBHR_HELPER = new HRBaseServiceHelper("hbjm_jobhr");
    private final static HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");
    private final static HRBaseServiceHelper CONCERTTYPE_HELPER = new HRBaseServiceHelper("soefam_concerttype");
    private final static HRBaseServiceHelper CERTINFO_HELPER = new HRBaseServiceHelper("soefam_certinfo");

    /**
     * Resolved once when the class loads and called only when the manageorg filter item is empty.
     */
    private static final ManageOrgApplicationService MANAGE_ORG_APPLICATION_SERVICE = ServiceFactory
            .getService(ManageOrgApplicationService.class);

    private final static HRBaseServiceHelper CADREFILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");
    /**
     * Supplies the display name for the personnel file's org column.
     */
    private final static HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("bos_org");
    private final static HRBaseServiceHelper ORGHR_HELPER = new HRBaseServiceHelper("haos_adminorghrf7");

    /**
     * 重写query方法进行DataSetJOIN查询
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) throws Throwable {
        // The stopwatch is reset and restarted after every stage, so each stopWatchTime call
        // reports only the stage that just ended, tagged by its last argument.
        StopWatch stopWatch = StopWatchUtils.startWatchTime();

        //1、查询当前人员权限范围
        QFilter qFilter = PermissionUtils.getPermissionQFilter("soefam_certificate");

        //1.2、QFilter 加载所在组织查询条件
        //如果有组织查询条件，则使用查询框中的条件进行查询
        DynamicObjectCollection org = (DynamicObjectCollection) reportQueryParam.getFilter().getFilterItem("org").getValue();
        // Every condition below is ANDed onto the permission filter; when the permission helper
        // returns null, the first condition becomes the whole filter, so and() is never called on
        // null.
        if (!ObjectUtils.isEmpty(org)) {
            // Selected orgs restrict the file person's org, e.g. choosing orgs 101 and 102 gives
            // filperson.org in (101, 102).
            List<Long> orgIdList = org.stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
            QFilter orgQFilter = new QFilter("filperson.org", "in", orgIdList);
            if (qFilter == null) {
                qFilter = orgQFilter;
            } else {
                qFilter.and(orgQFilter);
            }
        } else {
            //没有组织查询条件的，加载用户当前有权限的组织
            QFilter orgQFilter = PermissionUtils.getUserHasPermOrgs("soefam_filpermanage", "filperson.org");
            // With no org chosen, the filter falls back to the orgs the user holds permission on
            // for soefam_filpermanage, matched against the same filperson.org field.
            if (qFilter == null) {
                qFilter = orgQFilter;
            } else {
                qFilter.and(orgQFilter);
            }
        }
        //1.3、QFilter 加载所在管理单位查询条件
        DynamicObjectCollection manageOrg = (DynamicObjectCollection) reportQueryParam.getFilter().getFilterItem(
                "manageorg").getValue();

        // Management units follow the same pattern: chosen units filter manageorg directly;
        // otherwise the ids returned by the manage-org service for the certificate entity are
        // used.
        if (!ObjectUtils.isEmpty(manageOrg)) {
            List<Long> orgIdList = manageOrg.stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
            QFilter mOrgQFilter = new QFilter("manageorg", "in", orgIdList);
            if (qFilter == null) {
                qFilter = mOrgQFilter;
            } else {
                qFilter.and(mOrgQFilter);
            }
        } else {
            List<Long> idList = MANAGE_ORG_APPLICATION_SERVICE.getManageOrgInfo("2", "soefam_certificate");
            QFilter mOrgQFilter = new QFilter("manageorg", "in", idList);
            if (qFilter == null) {
                qFilter = mOrgQFilter;
            } else {
                qFilter.and(mOrgQFilter);
            }
        }

        // Closes the filter-building stage; the next timed stage covers loading the certificates.
        StopWatchUtils.stopWatchTime(stopWatch, CertFileRegListDataPlugin.class, "query", "getQFilter");
        //计时器重置
        stopWatch.reset();
        stopWatch.start();
        //2、查询证照信息
        //证照id

        DataSet certificateIdSet = CERTIFICATE_HELPER.queryDataSet(this.getClass().getName(), "id", new QFilter[]{qFilter});

        // Ids of certificates passing the combined filter; this list also scopes the in-storage
        // and out-of-storage queries further down, so both refer to the same certificates.
        List<Long> certIdList = new ArrayList<>(8);
        // Iterates a copy so that certificateIdSet itself stays unread; it is only closed at the
        // end.
        Iterator<Row> iterator = certificateIdSet.copy().iterator();
        while (iterator.hasNext()) {
            Row next = iterator.next();
            Long id = next.getLong("id");
            certIdList.add(id);
        }

        // Second read of the certificate entity, now by id, fetching the foreign keys that later
        // stages resolve into names and details.
        String certificateSelectFields = "id,concerttype,filperson,onfilenum,certinfo,manageorg";
        DataSet certificate = CERTIFICATE_HELPER.queryDataSet(this.getClass().getName(), certificateSelectFields,
                new QFilter[]{new QFilter("id", "in", certIdList)});
        // Certificate loading is timed separately from the management-unit and type lookups that
        // follow.
        StopWatchUtils.stopWatchTime(stopWatch, CertFileRegListDataPlugin.class, "query", "certificate");
        //计时器重置
        stopWatch.reset();
        stopWatch.start();


        //查询证照管理单位信息
        List<Long> concerttypeIds = new ArrayList<>(10);
        // One pass over a copy collects both type ids and management-unit ids; duplicates are
        // kept, which the "in" filters accept.
        List<Long> manorgIds = new ArrayList<>(10);
        Iterator<Row> iterator1 = certificate.copy().iterator();
        while (iterator1.hasNext()) {
            Row next = iterator1.next();
            concerttypeIds.add(next.getLong("concerttype"));
            manorgIds.add(next.getLong("manageorg"));

        }
        // The unit name is aliased listmanorg so it does not clash with any certificate column in
        // the join.
        DataSet manOrg = ORGHR_HELPER.queryDataSet(this.getClass().getName(), "id,name as listmanorg",
                new QFilter[]{new QFilter("id", "in", manorgIds)});
        // The left join keeps certificates whose management unit has no match, with listmanorg
        // null; the lists above were filled before this reassignment.
        certificate = certificate.leftJoin(manOrg)
                .on("manageorg", "id")
                .select(new String[]{"id", "concerttype", "filperson", "onfilenum", "certinfo", "manageorg"},
                        new String[]{"listmanorg",}).finish();

        //3、查询证件类型
        String concerttypeSelectFields = "id,name as concerttype,controlclassify";
        // The type name is aliased concerttype so that, in the later join on id, the name replaces
        // the id column of the same name.
        DataSet concerttype = CONCERTTYPE_HELPER.queryDataSet(this.getClass().getName(), concerttypeSelectFields,
                new QFilter[]{new QFilter("id", "in", concerttypeIds)});
        StopWatchUtils.stopWatchTime(stopWatch, CertFileRegListDataPlugin.class, "query", "concerttype");
        //计时器重置
        stopWatch.reset();
        stopWatch.start();


        //4、查询证照信息
        //证照id
        List<Long> certinfoId = new ArrayList<>(10);
        // Collects certinfo ids from the joined certificate rows, which still carry the certinfo
        // column.
        Iterator<Row> iterator2 = certificate.copy().iterator();
        while (iterator2.hasNext()) {
            Row next = iterator2.next();
            certinfoId.add(next.getLong("certinfo"));

        }
        //证照信息
        String certinfoSelectFields = "id,certnumber,signorg,signdate,pervaldate";
        // Number, issuing org, issue date and validity date, joined onto certificate rows by
        // certinfo id.
        DataSet certinfo = CERTINFO_HELPER.queryDataSet(this.getClass().getName(), certinfoSelectFields, new QFilter[]{new QFilter("id", "in", certinfoId)});
        StopWatchUtils.stopWatchTime(stopWatch, CertFileRegListDataPlugin.class, "query", "certinfo");
        //计时器重置
        stopWatch.reset();
        stopWatch.start();


        //5、关联人员信息父子集，查询人员基本信息
        List<Long> filglobalPersonIds = new ArrayList<>(10);
        // File-person ids referenced by the certificates, used to load the matching personnel
        // files.
        Iterator<Row> iterator3 = certificate.copy().iterator();
        while (iterator3.hasNext()) {
            Row next = iterator3.next();
            filglobalPersonIds.add(next.getLong("filperson"));

        }
        //人员档案
        String filpersonSelectFields = "id,employee,empposorgrel,cadrefile,org";
        // Each personnel file supplies four keys: employee for name and number, empposorgrel for
        // the post record, cadrefile for the cadre category, and org for the listed organisation.
        DataSet filperson = FILPERMANAGE_HELPER.queryDataSet(this.getClass().getName(), filpersonSelectFields, new QFilter[]{new QFilter("id", "in", filglobalPersonIds)});
        StopWatchUtils.stopWatchTime(stopWatch, CertFileRegListDataPlugin.class, "query", "filperson");
        //计时器重置
        stopWatch.reset();
        stopWatch.start();

        List<Long> employeeIds = new ArrayList<>(10);
        List<Long> cadreFileIds = new ArrayList<>(10);
        List<Long> orgIds = new ArrayList<>(10);


        Iterator<Row> iterator4 = filperson.copy().iterator();
        while (iterator4.hasNext()) {
            Row next = iterator4.next();
            employeeIds.add(next.getLong("employee"));
            orgIds.add(next.getLong("org"));
            Long cadreFileId = next.getLong("cadrefile");
            // Only positive cadre-file ids are collected, so files whose cadrefile is zero add
            // nothing to the cadre-file lookup; employee and org ids are always collected.
            if (cadreFileId > 0L) {
                cadreFileIds.add(cadreFileId);
            }
        }
        // Org names are aliased listorg, and the join below drops the org id, leaving listorg as
        // the only org column carried forward.
        DataSet listOrg = ORG_HELPER.queryDataSet(this.getClass().getName(), "id,name as listorg",
                new QFilter[]{new QFilter("id", "in", orgIds)});
        filperson = filperson.leftJoin(listOrg)
                .on("org", "id")
                .select(new String[]{"id", "employee", "empposorgrel", "cadrefile"},
                        new String[]{"listorg",}).finish();

        //根据employeeIds、查询职员姓名信息
        String employeeSelectFields = "id,name,empnumber as number";
        // The employee number is aliased number; name and number are later copied onto each
        // personnel-file row.
        DataSet employee = EMPLOYEE_HELPER.queryDataSet(this.getClass().getName(), employeeSelectFields, new QFilter[]{new QFilter("id", "in", employeeIds)});
        StopWatchUtils.stopWatchTime(stopWatch, CertFileRegListDataPlugin.class, "query", "person");
        //计时器重置
        stopWatch.reset();
        stopWatch.start();

        //6、查询干部档案信息
        DataSet cadreFile = CADREFILE_HELPER.queryDataSet(this.getClass().getName(), "id,cadrecategory.name as cadrecategory",
                new QFilter[]{new QFilter("id", "in", cadreFileIds)});

        // Logged under the same "person" tag as the employee stage, so the log shows two entries
        // with that tag.
        StopWatchUtils.stopWatchTime(stopWatch, CertFileRegListDataPlugin.class, "query", "person");
        //计时器重置
        stopWatch.reset();
        stopWatch.start();

        //7、查询任职经历信息
        //人员任职经历id
        List<Long> empposorgrelids = new ArrayList<>(10);
        // Post-record ids are read from the joined personnel-file rows, which kept the
        // empposorgrel column.
        Iterator<Row> iterator5 = filperson.copy().iterator();
        while (iterator5.hasNext()) {
            Row next = iterator5.next();
            empposorgrelids.add(next.getLong("empposorgrel"));

        }

        //人员任职经历信息
        String empposorgrelSelectFields = "id,company as companyid,adminorg as adminorgid,position as positionid,job as jobid";
        // Foreign keys get an id suffix so the name lookups can join back under the plain names
        // company, adminorg, position and job.
        DataSet empposorgrel = EMPPOSORGREL_HELPER.queryDataSet(this.getClass().getName(), empposorgrelSelectFields, new QFilter[]{new QFilter("id", "in", empposorgrelids)});

        // Company ids per post record; company names come from the administrative-org entity, like
        // adminorg names, but under a different alias.
        List<Long> companyIds = new ArrayList<>(10);
        Iterator<Row> iterator6 = empposorgrel.copy().iterator();
        while (iterator6.hasNext()) {
            Row next = iterator6.next();
            companyIds.add(next.getLong("companyid"));

        }
        DataSet company = ADMINORGHR_HELPER.queryDataSet(this.getClass().getName(), "id,name as company",
                new QFilter[]{new QFilter("id", "in", companyIds)});

        //查询行政组织

        List<Long> adminorgIds = new ArrayList<>(10);
        Iterator<Row> iterator7 = empposorgrel.copy().iterator();
        while (iterator7.hasNext()) {
            Row next = iterator7.next();
            adminorgIds.add(next.getLong("adminorgid"));

        }
        DataSet adminorg = ADMINORGHR_HELPER.queryDataSet(this.getClass().getName(), "id,name as adminorg",
                new QFilter[]{new QFilter("id", "in", adminorgIds)});


        //查询岗位

        List<Long> positionIds = new ArrayList<>(10);
        Iterator<Row> iterator8 = empposorgrel.copy().iterator();
        while (iterator8.hasNext()) {
            Row next = iterator8.next();
            positionIds.add(next.getLong("positionid"));

        }
        DataSet position = POSITIONHR_HELPER.queryDataSet(this.getClass().getName(), "id,name as position",
                new QFilter[]{new QFilter("id", "in", positionIds)});

        //查询职务

        List<Long> jobIds = new ArrayList<>(10);
        Iterator<Row> iterator9 = empposorgrel.copy().iterator();
        while (iterator9.hasNext()) {
            Row next = iterator9.next();
            jobIds.add(next.getLong("jobid"));

        }
        DataSet job = JOBHR_HELPER.queryDataSet(this.getClass().getName(), "id,name as job",
                new QFilter[]{new QFilter("id", "in", jobIds)});
        // Four chained left joins each add one name column and reselect every earlier column, so
        // empposorgrel4 ends with four ids and four names; a missing lookup leaves that name null
        // without dropping the post record.
        DataSet empposorgrel1 = empposorgrel.leftJoin(company)
                .on("companyid", "id").select(new String[]{"id", "companyid", "adminorgid", "positionid", "jobid"},
                        new String[]{"company",}).finish();
        DataSet empposorgrel2 = empposorgrel1.leftJoin(adminorg)
                .on("adminorgid", "id").select(new String[]{"id", "companyid", "adminorgid", "positionid", "jobid", "company"},
                        new String[]{"adminorg",}).finish();
        DataSet empposorgrel3 = empposorgrel2.leftJoin(position)
                .on("positionid", "id").select(new String[]{"id", "companyid", "adminorgid", "positionid", "jobid", "company", "adminorg"},
                        new String[]{"position",}).finish();
        DataSet empposorgrel4 = empposorgrel3.leftJoin(job).on("jobid", "id")
                .select(new String[]{"id", "companyid", "adminorgid", "positionid", "jobid", "company", "adminorg", "position"},
                        new String[]{"job",}).finish();

        StopWatchUtils.stopWatchTime(stopWatch, CertFileRegListDataPlugin.class, "query", "empposorgrel");
        //计时器重置
        stopWatch.reset();
        stopWatch.start();


        //9、查询入库信息

        //入库信息
        String inRegSelectFields = "certificate,storagedate";
        // Storage registrations are filtered only by the certificate id list from step 2, not by
        // the permission filter again.
        DataSet inRegDataSet = CERTINREG_HELPER.queryDataSet(this.getClass().getName(), inRegSelectFields, new QFilter[]{new QFilter("certificate", "in", certIdList)});
        // The label carries its own single quotes because addField treats its first argument as an
        // expression; the quotes make it a string constant rather than a field reference.
        String inStr = ResManager.loadKDString("'入库'",
                "CertFileRegListDataPlugin_0",
                "sihc-soefam-formplugin");
        // Every in-storage row gets the same constant regtype.
        inRegDataSet = inRegDataSet.addField(inStr, "regtype");

        //查询出库
        String outRegSelectFields = "certificate,outdate as storagedate";
        // outdate is aliased storagedate so both sets expose certificate, storagedate and regtype
        // in the same order for the union.
        DataSet outRegDataSet = CERTOUTREG_HELPER.queryDataSet(this.getClass().getName(), outRegSelectFields, new QFilter[]{new QFilter("certificate", "in", certIdList)});

        String outStr = ResManager.loadKDString("'出库'",
                "CertFileRegListDataPlugin_2",
                "sihc-soefam-formplugin");
        outRegDataSet = outRegDataSet.addField(outStr, "regtype");


        StopWatchUtils.stopWatchTime(stopWatch, CertFileRegListDataPlugin.class, "query", "inRegAndOutReg");
        //计时器重置
        stopWatch.reset();
        // The union that follows stacks in and out rows; a certificate with two storage entries
        // and one removal contributes three rows.
        stopWatch.start();

        //合并入库出库信息

        DataSet inRegAndOutRegDataSet = inRegDataSet.union(outRegDataSet);

        //Join查询获取所需信息
        //获取职员信息
        DataSet filperson1 = filperson.leftJoin(employee).on("employee", "id")
                .select(new String[]{"id", "employee", "empposorgrel", "cadrefile","listorg",},
                        new String[]{"name", "number",}).finish();
        //获取任职经历信息
        DataSet filperson2 = filperson1.leftJoin(empposorgrel4).on("empposorgrel", "id")
                .select(new String[]{"id", "name", "number", "employee", "cadrefile","listorg",},
                        new String[]{"company", "adminorg", "position", "job"}).finish();
        //获取干部人员类别信息
        filperson2 = filperson2.leftJoin(cadreFile).on("cadrefile", "id")
                .select(new String[]{"id", "name", "number", "company", "adminorg", "employee", "position", "job","listorg",},
                        new String[]{"cadrecategory"}).finish();
        //获取证照类别信息
        DataSet certificate1 = certificate.leftJoin(concerttype).on("concerttype", "id")
                .select(new String[]{"id", "filperson", "onfilenum", "certinfo","listmanorg",},
                        new String[]{"concerttype", "controlclassify",}).finish();

        //获取证照信息
        DataSet certificate2 = certificate1.leftJoin(certinfo).on("certinfo", "id")
                .select(new String[]{"id", "filperson", "certinfo", "onfilenum", "concerttype", "controlclassify","listmanorg",},
                        new String[]{"certnumber", "signorg", "signdate", "pervaldate",}).finish();
        //获取名单信息，登记人姓名、员工编号等
        DataSet certificate3 = certificate2.leftJoin(filperson2).on("filperson", "id")
                .select(new String[]{"id", "filperson", "certinfo", "onfilenum", "concerttype", "controlclassify",
                                "certnumber", "signorg", "signdate", "pervaldate", "listmanorg",},
                        new String[]{"name", "number", "company", "adminorg", "position", "job", "cadrecategory",
                                "employee","listorg",}).finish();

        //查询干部类别
        //职员账号与干部类别关联dataset
        DataSet empCadre = IEmpCadreWrapperService.getInstance().getEmpCadreDataSetByEmployeeId(this.getClass().getName(), employeeIds, "id,employee,cadretype.name as cadretype");

        //impl 查询证照、入库、出库信息
        String ys = ResManager.loadKDString("'因私证照'", "CertFileRegListDataPlugin_3", "sihc-soefam-formplugin");
        // Labels for controlclassify: '0' maps to the text under key _4, and any other value, null
        // included, maps to the key _3 text; their quotes let them drop straight into the CASE
        // expression.
        String yg = ResManager.loadKDString("'因公证照'", "CertFileRegListDataPlugin_4", "sihc-soefam-formplugin");
        // This is an inner join, so certificates with no storage or removal registration are left
        // out, and a certificate appears once per registration, each row sharing the certificate
        // columns.
        DataSet finish = certificate3.join(inRegAndOutRegDataSet)
                .on("id", "certificate")
                .select(new String[]{"id", "filperson", "certinfo", "onfilenum", "concerttype",
                                        "CASE WHEN controlclassify ='0' THEN " + yg + " ELSE " + ys + " END AS controlclassify", "certnumber", "signorg", "signdate", "pervaldate",
                                        "name", "number", "company", "adminorg", "position", "job", "cadrecategory", "employee","listorg","listmanorg"},
                                new String[]{"storagedate", "regtype",}).finish();

        // empCadre holds employee-to-cadre-type rows from the cadre service; the left join on
        // employee keeps rows without a match, with cadretype null, and an employee matching
        // several cadre rows yields one row per match.
        finish = finish.leftJoin(empCadre).on("employee", "employee")
                .select(new String[]{"id", "filperson", "certinfo", "onfilenum", "concerttype", "controlclassify", "certnumber",
                                        "signorg", "signdate", "pervaldate", "name", "number", "company", "adminorg", "position", "job", "cadrecategory",
                               "employee", "storagedate", "regtype","listorg","listmanorg"},new String[]{"cadretype"})
                .finish();

        // cadretypename prefers the category from the personnel file's cadre file and falls back
        // to the service's cadre type, e.g. a null cadrecategory with cadretype "X" gives "X".
        finish = finish.select(new String[]{"id", "filperson", "certinfo", "onfilenum", "concerttype", "controlclassify", "certnumber",
                "signorg", "signdate", "pervaldate", "name", "number", "company", "adminorg", "position", "job", "cadrecategory",
               "employee", "storagedate", "regtype", "cadretype" ,"CASE WHEN cadrecategory is null THEN cadretype ELSE cadrecategory END AS cadretypename","listorg","listmanorg"});
        //impl 排序
        DataSet rows = finish.orderBy(new String[]{"storagedate desc"});

        //关闭数据集
        closeDataSet(certificateIdSet);
        // The intermediate datasets are closed once the final chain is built; rows, the sorted
        // set, is returned to the caller and is not closed here.
        closeDataSet(certificate);
        closeDataSet(manOrg);
        closeDataSet(concerttype);
        closeDataSet(certinfo);
        closeDataSet(filperson);
        closeDataSet(listOrg);
        closeDataSet(employee);
        closeDataSet(cadreFile);
        closeDataSet(empposorgrel);
        closeDataSet(company);
        closeDataSet(adminorg);
        closeDataSet(position);
        closeDataSet(job);
        closeDataSet(empposorgrel1);
        closeDataSet(empposorgrel2);
        closeDataSet(empposorgrel3);
        closeDataSet(empposorgrel4);
        closeDataSet(inRegDataSet);
        closeDataSet(outRegDataSet);
        closeDataSet(inRegAndOutRegDataSet);
        closeDataSet(filperson1);
        closeDataSet(filperson2);
        closeDataSet(certificate1);
        closeDataSet(certificate2);
        closeDataSet(certificate3);
        closeDataSet(empCadre);
        closeDataSet(finish);

        // The last timed stage spans the union, all joins, the sort and the closing of the
        // intermediate datasets.
        StopWatchUtils.stopWatchTime(stopWatch, CertFileRegListDataPlugin.class, "query", "DataSetJoin");

        // Rows are ordered by storagedate descending, so the newest registration comes first, in
        // and out rows mixed.
        return rows;
    }

    /**
     * Null-tolerant close used for every intermediate dataset of the query.
     */
    private void closeDataSet(DataSet dataSet) {
        if (dataSet != null) {
            dataSet.close();
        }
    }
}
