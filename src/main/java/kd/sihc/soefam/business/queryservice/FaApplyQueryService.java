/*
 * Queries and checks around the shared application entity. Lookups read bills by id, bill number,
 * certificate or person, and treat a bill as in progress when its status is outside
 * FINISHED_BILL_STATUS. The primary-assignment checks go through getPrimaryEmpPosOrgRel, which
 * moves from the employee to its assignment ids and then to the primary position relation. When no
 * relation is found, the web check cancels the operation and the mobile check opens a feedback
 * page.
 */
package kd.sihc.soefam.business.queryservice;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soefam.business.formservice.ForApplyFormService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;
import kd.sihc.soefam.common.constants.faapply.FaApplyConstants;

/**
 * 出国（境）申请单查询服务：因公、因私、不出国（境）申请单同存于 soefam_faapplication
 */
public class FaApplyQueryService {

    private static final HRBaseServiceHelper FA_APPLICATION_HELPER = new HRBaseServiceHelper(FaApplyConstants.FA_APPLICATION);

    /**
     * 已结束的单据状态：审核通过、审核不通过、已废弃
     */
    private static final List<String> FINISHED_BILL_STATUS = Arrays.asList("C", "E", "F");

    /**
     * 按主键查询申请单
     */
    public DynamicObject getFaBillById(Long billId) {
        return FA_APPLICATION_HELPER.loadDynamicObject(billId);
    }

    /**
     * 证照借出过的申请单（证照外事记录）
     */
    public DynamicObject[] getFaApplyByCertId(Long certificateId) {
        if (certificateId == null) {
            return new DynamicObject[0];
        }
        DynamicObject[] lentOutRegs = new HRBaseServiceHelper(CertificateConstants.ENTITY_CERTLENTOUTREG)
                .query("faid", new QFilter("certificate.id", QCP.equals, certificateId).toArray());
        // distinct drops repeats when the certificate was lent several times under one
        // application; with no registrations, faIds is empty and the id filter is sent with an
        // empty list.
        List<Long> faIds = Arrays.stream(lentOutRegs).map(reg -> reg.getLong("faid")).distinct().collect(Collectors.toList());
        return FA_APPLICATION_HELPER.query("id,applyformtype,planlenddate,planleavedate", new QFilter("id", QCP.in, faIds).toArray());
    }

    /**
     * 按单据编号查询已保存的申请单，没有时返回 null
     */
    public DynamicObject getFaBillByBillNo(String billNo) {
        // A null or empty bill number returns null at once, without a query.
        if (HRStringUtils.isEmpty(billNo)) {
            return null;
        }
        return FA_APPLICATION_HELPER.queryOne("id,billno", new QFilter[] {new QFilter("billno", QCP.equals, billNo)});
    }

    /**
     * 人员进行中（未结束）的同类申请单，不含 excludeBillId；没有时返回 null
     */
    public DynamicObject isExistSameApplicant(long employeeId, String applyFormType, Long excludeBillId) {
        QFilter filter = new QFilter("employee.id", QCP.equals, employeeId)
                .and("applyformtype", QCP.equals, applyFormType)
                .and("billstatus", QCP.not_in, FINISHED_BILL_STATUS);
        // A null excludeBillId adds no exclusion, so every matching bill can be returned, the
        // caller's own included.
        if (excludeBillId != null) {
            filter = filter.and("id", QCP.not_equals, excludeBillId);
        }
        // Ordered by id, so when several bills match, the one with the lowest id is returned.
        DynamicObject[] bills = FA_APPLICATION_HELPER.query("id,billno,billstatus,creator", filter.toArray(), "id");
        return bills.length == 0 ? null : bills[0];
    }

    /**
     * 人员作为内邀人员所在的其他进行中（未结束）的同类申请单，不含 excludeBillId
     */
    public DynamicObject[] getExistOnBusAbrApplicant(long employeeId, String applyFormType, Long excludeBillId) {
        // Matches bills where any row of the VIS_PERSON_ENTITY entry holds this employee, not the
        // bill's own employee field.
        QFilter filter = new QFilter(FaApplyConstants.VIS_PERSON_ENTITY + ".visemployee.id", QCP.equals, employeeId)
                .and("applyformtype", QCP.equals, applyFormType)
                .and("billstatus", QCP.not_in, FINISHED_BILL_STATUS);
        if (excludeBillId != null) {
            filter = filter.and("id", QCP.not_equals, excludeBillId);
        }
        return FA_APPLICATION_HELPER.query("id,billno", filter.toArray(), "billno");
    }

    /**
     * 校验主任职：没有主任职时提示并取消操作
     */
    public boolean checkPrimaryAssignmentInfo(BeforeDoOperationEventArgs args, DynamicObject employee, IFormView view) {
        if (hasPrimaryAssignment(employee)) {
            return true;
        }
        // The message is shown before the cancel, and returning false as well lets the caller stop
        // its own handling.
        view.showErrorNotification(noPrimaryAssignmentMessage());
        args.setCancel(true);
        return false;
    }

    /**
     * 校验主任职：没有主任职时在移动端打开反馈页提示
     */
    public boolean checkPrimaryAssignmentForMob(DynamicObject employee, IFormView view, AbstractFormPlugin plugin) {
        if (hasPrimaryAssignment(employee)) {
            return true;
        }
        // Unlike the web check, no operation is cancelled here, so the caller must act on the
        // false result; the feedback page parameters come from ForApplyFormService with the same
        // message.
        view.showForm(ServiceFactory.getService(ForApplyFormService.class).getApplyFeedbackShowParam(null, "3", null, noPrimaryAssignmentMessage(), plugin));
        return false;
    }

    private boolean hasPrimaryAssignment(DynamicObject employee) {
        // employee must be non-null and carry an id field; the check only tests whether a primary
        // relation exists.
        return getPrimaryEmpPosOrgRel(employee.getLong("id")) != null;
    }

    private static String noPrimaryAssignmentMessage() {
        return ResManager.loadKDString("未查询到您的主任职信息，请联系管理员。", "FaApplyQueryService_0", "sihc-soefam-business");
    }

    /**
     * 人员的主任职关系，没有时返回 null
     */
    public DynamicObject getPrimaryEmpPosOrgRel(long employeeId) {
        DynamicObject[] employees = IEmployeeWrapperService.getInstance().queryEmployeesByIds(Collections.singletonList(employeeId), "assignment");
        List<Long> assignmentIds = Arrays.stream(employees).map(employee -> employee.getLong("assignment.id")).collect(Collectors.toList());
        DynamicObject[] relations = IEmpposorgrelWrapperService.getInstance().queryPrimaryEmpPosOrgRelByAssignmentIds(assignmentIds);
        // When several relations come back, only the first is used.
        return relations.length == 0 ? null : relations[0];
    }

    /**
     * 按人员及管理机构查询申请数据：外事管理单位须在全部有权单位内，因公申请（C）在因公单位内，其余申请在因私单位内
     */
    public DynamicObject[] getFaApplyByFilPersonId(Long globalPersonId, List<Long> allManageOrgIds,
            List<Long> businessManageOrgIds, List<Long> privateManageOrgIds) {
        // A null person returns an empty array before any filter is built.
        if (globalPersonId == null) {
            return new DynamicObject[0];
        }
        // byType is built as its own filter and then and-ed in as one condition, so the type rule
        // applies on top of the person and allManageOrgIds limits. For example, a bill of type "C"
        // under unit 5 is returned only if 5 is in both allManageOrgIds and businessManageOrgIds.
        QFilter byType = new QFilter("applyformtype", QCP.equals, "C").and(new QFilter("manageorg", QCP.in, businessManageOrgIds))
                .or(new QFilter("applyformtype", QCP.not_equals, "C").and(new QFilter("manageorg", QCP.in, privateManageOrgIds)));
        QFilter filter = new QFilter("employee.globalperson.id", QCP.equals, globalPersonId)
                .and(new QFilter("manageorg", QCP.in, allManageOrgIds)).and(byType);
        return FA_APPLICATION_HELPER.query("id,applyformtype,planlenddate,planleavedate", filter.toArray());
    }
}
