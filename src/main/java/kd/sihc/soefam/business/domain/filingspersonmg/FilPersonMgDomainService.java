/*
 * Reads and updates filing-person records in soefam_filpermanage through one shared instance
 * obtained from init. Most reads pass straight to filPersonHelper. getGradeRankInfo also reads
 * hrpi_empjobrel through empJobRelHelper to pair each filing person with its employee's job level
 * and grade. confirmFiling reloads each chosen filing person, sets its filing status, copies in
 * the date and note fields named by FilPersonListFormService.filingFields, and saves each record
 * on its own. getLabelStyle and setInfoPageTitle only shape values for display.
 */
package kd.sihc.soefam.business.domain.filingspersonmg;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.business.formservice.FilPersonListFormService;
import kd.sihc.soefam.common.enums.FilingStatusEnum;

/**
 * 备案人员（soefam_filpermanage）领域服务
 */
public final class FilPersonMgDomainService {

    /**
     * Created eagerly; the private constructor leaves init as the only way to reach it.
     */
    private static final FilPersonMgDomainService INSTANCE = new FilPersonMgDomainService();

    private final HRBaseServiceHelper filPersonHelper = new HRBaseServiceHelper("soefam_filpermanage");

    private final HRBaseServiceHelper empJobRelHelper = new HRBaseServiceHelper("hrpi_empjobrel");

    private FilPersonMgDomainService() {
    }

    public static FilPersonMgDomainService init() {
        return INSTANCE;
    }

    /**
     * 按主键加载完整的备案人员
     */
    public DynamicObject loadSingle(Long pk) {
        return filPersonHelper.loadDynamicObject(pk);
    }

    /**
     * 按主键查询详情头部所用的备案人员信息
     */
    public DynamicObject queryOne(Long pk) {
        return filPersonHelper.queryOne("id,employee,empposorgrel,effstatus,recpersontype,cadrefile", pk);
    }

    /**
     * 按条件查询第一条备案人员，没有时为 null
     */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return filPersonHelper.queryOne(selectFields, filters);
    }

    /**
     * 按条件查询备案人员的平铺字段
     */
    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return filPersonHelper.queryOriginalCollection(selectFields, filters);
    }

    /**
     * 生效状态标签的样式：1 有效（绿色），其余失效（灰色）
     */
    public Map<String, Object> getLabelStyle(String effstatus) {
        // Any value other than "1", null included, gets the inactive text and grey colours;
        // calling equals on the literal avoids a null check.
        boolean effective = "1".equals(effstatus);
        Map<String, Object> style = new HashMap<>(4);
        style.put("text", effective ? ResManager.loadKDString("有效", "FilPersonMgDomainService_0", "sihc-soefam-business")
                : ResManager.loadKDString("失效", "FilPersonMgDomainService_1", "sihc-soefam-business"));
        style.put("fc", effective ? "#1BA854" : "#999999");
        // The background uses the same colour as the text entry above it, at 10% opacity.
        style.put("bc", effective ? "rgba(27,168,84,0.1)" : "rgba(153,153,153,0.1)");
        return style;
    }

    /**
     * 详情页标题：备案人员的姓名
     */
    public void setInfoPageTitle(PreOpenFormEventArgs args) {
        FormShowParameter parameter = args.getFormShowParameter();
        // Only a bill show parameter carries a primary key, so other parameter types leave the
        // caption unchanged.
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject filPerson = pk == null ? null : filPersonHelper.queryOne("employee.name", pk);
        // When no record is found, the form keeps its default caption.
        if (filPerson != null) {
            parameter.setCaption(filPerson.getString("employee.name")
                    + ResManager.loadKDString("的备案详情", "FilPersonMgDomainService_2", "sihc-soefam-business"));
        }
    }

    /**
     * 全局人员在所给外事管理单位下已审核（status C）的备案记录，按 iregscopedate 倒序
     */
    public DynamicObject[] getApprovedData(long globalPersonId, List<Long> manageOrgIds) {
        QFilter filter = new QFilter("employee.globalperson.id", QCP.equals, globalPersonId)
                .and(new QFilter("status", QCP.equals, "C")).and(new QFilter("manageorg", QCP.in, manageOrgIds));
        // All fields are loaded, and the newest iregscopedate comes first, so index 0 is the
        // latest approved record.
        return filPersonHelper.query("*", filter.toArray(), "iregscopedate desc");
    }

    /**
     * 按备案人员主键填入其员工的职级、职等记录（joblevel、jobgrade）
     */
    public void getGradeRankInfo(List<Object> pks, Map<Object, DynamicObject> gradeRankMap) {
        // Ids with no matching record contribute nothing to the result.
        DynamicObject[] filPersons = filPersonHelper.query("id,employee", new QFilter("id", QCP.in, pks).toArray());
        List<Long> employeeIds = Arrays.stream(filPersons).map(p -> p.getLong("employee.id")).collect(Collectors.toList());
        // When one employee has several job-relation rows, the merge function keeps the first one
        // the query returned.
        Map<Long, DynamicObject> jobRelMap = Arrays.stream(empJobRelHelper.query("employee,joblevel,jobgrade",
                        new QFilter("employee.id", QCP.in, employeeIds).toArray()))
                .collect(Collectors.toMap(rel -> rel.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));
        // Filing persons whose employee has no job relation get no map entry; the caller's map is
        // filled in place, and existing keys are overwritten.
        for (DynamicObject filPerson : filPersons) {
            DynamicObject jobRel = jobRelMap.get(filPerson.getLong("employee.id"));
            if (jobRel != null) {
                gradeRankMap.put(filPerson.getPkValue(), jobRel);
            }
        }
    }

    /**
     * 确认备案：备案页的备案人员（filingspersonbase），或批量页各分录行的备案人员（filingper），取备案状态
     * （filingType 1 首次备案为已备案，0 解除备案为已解除备案），并存入页面或行上的备案日期与说明
     */
    public void confirmFiling(DynamicObject data, int filingType) {
        // Only the single-person page has the filingspersonbase property, which setEmpInfo fills;
        // any other data is treated as the batch page, with one filing person per entryentity row.
        if (data.containsProperty("filingspersonbase")) {
            saveFiling(data.getDynamicObject("filingspersonbase"), data, filingType);
        } else {
            data.getDynamicObjectCollection("entryentity").forEach(row -> saveFiling(row.getDynamicObject("filingper"), row, filingType));
        }
    }

    private void saveFiling(DynamicObject filPerson, DynamicObject source, int filingType) {
        // The full record is reloaded so that fields not present on the page are kept when it is
        // saved back.
        DynamicObject stored = filPersonHelper.loadDynamicObject(filPerson.getPkValue());
        // Any filingType other than 1 is treated as cancelling the filing.
        stored.set("filingstatus", filingType == 1 ? FilingStatusEnum.RECORDED.code : FilingStatusEnum.CANCEL_FILING.code);
        // With filingType 1, regdate and regexp are copied from the page or row; with 0,
        // secregdate and secregexp are copied.
        for (String field : FilPersonListFormService.filingFields(filingType)) {
            stored.set(field, source.get(field));
        }
        // Each record is saved on its own, so a failure in the middle of a batch leaves the rows
        // before it already saved.
        filPersonHelper.saveOne(stored);
    }
}
