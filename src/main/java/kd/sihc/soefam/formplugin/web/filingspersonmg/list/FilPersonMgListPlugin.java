/*
 * Backs a list of filing records: it fixes the sort order, presets filter defaults from the
 * caller's parameters and pins two columns. For each page, beforePackageData loads the lookup data
 * in bulk into instance maps, and packageData then reads those maps cell by cell, so the two must
 * run in that order for the same page. After the filings, secfilings or modpertype operations
 * succeed, it opens a modal follow-up form. When that form closes, this list refreshes, and so
 * does the parent view if there is one. Hyperlink clicks are blocked for rows that no longer exist
 * with status C.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg.list;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soefam.business.domain.filingspersonmg.FilPersonMgDomainService;
import kd.sihc.soefam.business.formservice.FilPersonListFormService;
import kd.sihc.soefam.business.queryservice.FilPersonQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

/**
 * 建档人员管理-列表插件
 */
public final class FilPersonMgListPlugin extends AbstractListPlugin {

    /**
     * 建档人员领域服务
     */
    private static final FilPersonMgDomainService PERSON_MG_DOMAIN_SERVICE = FilPersonMgDomainService.init();
    /**
     * 建档人员管理-列表服务
     */
    private static final FilPersonListFormService FIL_PERSON_LIST_FORM_SERVICE = ServiceFactory.getService(FilPersonListFormService.class);
    /**
     * 职级、职等
     */
    private final Map<Object, DynamicObject> gradeRankMap = new NullableConcurrentHashMap<>(8);
    /**
     * 身份证号
     */
    private final Map<Long, String> idNumMap = new NullableConcurrentHashMap<>(8);
    /**
     * 政治面貌
     */
    private final Map<Long, String> politicalMap = new NullableConcurrentHashMap<>(8);
    /**
     * recpersontype
     */
    private static final String ORDER_RECPERSONTYPE = ",recpersontype asc";
    /**
     * 员工干部类别
     */
    private Map<Object, String> empCadreMap = new NullableConcurrentHashMap<>(8);
    /**
     * Maps a row primary key to its employee id, so a row's cadre type can be found in
     * empCadreMap. Unlike the other lookup maps, it is replaced as a whole on every page rather
     * than added to.
     */
    private Map<Long, Long> personMgMap = new NullableConcurrentHashMap<>(8);

    /**
     * 排序规则
     */
    private static final String ORDER_FILTER = ",iregscopedate desc,modifytime desc";
    private static final FilPersonQueryService FIL_PERSON_QUERY_SERVICE = ServiceFactory.getService(FilPersonQueryService.class);
    private static Log LOG = LogFactory.getLog(FilPersonMgListPlugin.class);


    @Override
    public void setFilter(final SetFilterEvent event) {
        super.setFilter(event);
        // Both constants begin with a comma, so they add to the end of the sort keys. Rows with
        // iscadre come first, then the two cadre sort numbers ascending, then recpersontype
        // ascending, and last iregscopedate and modifytime, newest first.
        event.setOrderBy("iscadre desc,cadrefile.rulesortnum asc,cadrefile.usersortnum asc" + ORDER_RECPERSONTYPE + ORDER_FILTER);
    }

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // Item clicks from these two controls reach this plugin only after they are registered
        // here.
        this.addItemClickListeners("tblfilings", "tblsecfilings");
    }

    @Override
    public void filterContainerInit(final FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Only two common filter columns take defaults, and each is set only if the view was
        // opened with the matching custom parameter. A missing parameter leaves that column's
        // default as it was.
        for (final FilterColumn filterColumn : args.getCommonFilterColumns()) {
            if (HRStringUtils.equals(filterColumn.getFieldName(), "recpersontype.name")) {
                Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("recpersontype")).ifPresent(recPersonTypeId -> filterColumn.setDefaultValue(recPersonTypeId.toString()));
            } else if (HRStringUtils.equals(filterColumn.getFieldName(), "filingstatus")) {
                // The filingstatus parameter is cast to a fastjson JSONArray, so the caller must
                // pass an array-typed value. Its elements become the column's multiple default
                // values.
                Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("filingstatus")).ifPresent(filingStatusId -> filterColumn.setDefaultValues(((JSONArray) filingStatusId).toArray()));
            }
        }
    }


    @Override
    public void beforeCreateListColumns(final BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Both columns must be in the list's layout, because the returned column is used without a
        // null check.
        IListColumn headSculpture = args.getListColumn("employee.headsculpture");
        headSculpture.setFixed(true);
        IListColumn personName = args.getListColumn("employee.name");
        personName.setFixed(true);
    }

    @Override
    public void beforePackageData(final BeforePackageDataEvent event) {
        super.beforePackageData(event);
        // The page's primary keys and employee ids are gathered once, so each lookup below runs as
        // one batch query per page instead of one per cell.
        final List<Object> pkIdList = event.getPageData().stream().map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());
        final List<Long> employeeIds = event.getPageData().stream()
                .map(dy -> dy.getLong("employee.id")).collect(Collectors.toList());
        // These three calls only add entries to the final maps and never clear them. Entries from
        // earlier pages stay, and a key that repeats is overwritten with the newer value.
        getPerCreInfo(employeeIds);
        getPoliticalStatus(employeeIds);
        PERSON_MG_DOMAIN_SERVICE.getGradeRankInfo(pkIdList, gradeRankMap);
        final DynamicObject[] personMgList = FIL_PERSON_QUERY_SERVICE.queryFilPerByIds(pkIdList);
        // This Collectors.toMap has no merge function, so two results with the same id would throw
        // IllegalStateException.
        personMgMap = Arrays.stream(personMgList)
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id"), dynamicObject -> dynamicObject.getLong("employee.id")));
        final DynamicObject[] empCadres = IEmpCadreWrapperService.getInstance().batchQueryValidCadreInfoByEmpIds(employeeIds);
        // If an employee has more than one valid cadre record, the merge function keeps the first
        // cadre type name.
        empCadreMap = Arrays.stream(empCadres).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee.id"), dynamicObject -> dynamicObject.getString("cadretype.name"), (v1, v2) -> v1));
    }

    private void getPerCreInfo(final List<Long> employeeIds) {
        final Map<Long, List<DynamicObject>> empPercres = IEmployeeWrapperService.getInstance().queryEmployeePerCreById(employeeIds, null);
        empPercres.forEach((employeeId, mapList) -> {
            // For each employee, takes the number of the first credential whose credentialstype_id
            // equals 1010. An employee with no such credential gets no entry, so their idno cell
            // keeps the value it already has.
            final Optional<Object> numberOption = mapList.stream()
                    .filter(itemMap -> 1010 == itemMap.getLong("credentialstype_id"))
                    .map(itemMap -> itemMap.get("number")).findFirst();
            numberOption.ifPresent(o -> idNumMap.put(employeeId, o.toString()));
        });
    }

    private void getPoliticalStatus(final List<Long> employeeIds) {
        final Map<Long, DynamicObject> perRegionMap = IEmployeeWrapperService.getInstance().queryEmployeePerRegionById(employeeIds, null);
        // Stores the political status name for every employee returned, even when it is null.
        // Employees the service does not return get no entry.
        perRegionMap.forEach((employeeId, perRegion) -> politicalMap.put(employeeId, perRegion.getString("politicalstatus.name")));
    }

    @Override
    public void packageData(final PackageDataEvent pkd) {
        super.packageData(pkd);
        // Runs once per cell. The column's field key picks which cached map supplies the display
        // text, and other columns are left unchanged.
        final String fieldKey = ((AbstractColumnDesc) pkd.getSource()).getFieldKey();
        final Object pkValue = pkd.getRowData().getPkValue();
        final Long employeeId = pkd.getRowData().getLong("employee.id");
        switch (fieldKey) {
            // 职级
            case "rank": {
                // Rank and grade read the same gradeRankMap entry, keyed by the row's primary key,
                // but take different properties from it. If there is no entry, the cell is left
                // unchanged.
                final DynamicObject empLevelObj = gradeRankMap.get(pkValue);
                Optional.ofNullable(empLevelObj).ifPresent(dynamicObject -> pkd.setFormatValue(empLevelObj.getString("joblevel.name")));
                break;
            }// 职等
            case "grade": {
                final DynamicObject empGradeObj = gradeRankMap.get(pkValue);
                Optional.ofNullable(empGradeObj).ifPresent(dynamicObject -> pkd.setFormatValue(empGradeObj.getString("jobgrade.name")));
                break;
            }// 身份证号
            case "idno": {
                final String idNumber = idNumMap.get(employeeId);
                Optional.ofNullable(idNumber).ifPresent(pkd::setFormatValue);
                break;
            }// 政治面貌
            case "politicalstatus.name": {
                final String politicalName = politicalMap.get(employeeId);
                // Unlike the other cases, this one sets the value with no presence check, so an
                // employee with no cached status shows a null value.
                pkd.setFormatValue(politicalName);
                break;
            }
            case "cadrefile.cadrecategory.name": {
                // 干部类别的字段
                final Object cadreCategory = pkd.getFormatValue();
                // A cadre category from the row's own cadre file is kept as it is. Only when it is
                // null is the value filled in, through two lookups: row key, then employee id,
                // then cadre type name. For example, row 100 maps to employee 7, which maps to
                // that employee's valid cadre type.
                if (cadreCategory == null) {
                    pkd.setFormatValue(empCadreMap.get(personMgMap.get(pkValue)));
                }
                break;
            }
            default:
                break;
        }
    }


    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final OperationResult operationResult = args.getOperationResult();
        // A refresh inside an embedded list also runs refresh_data on the parent. sendFormAction
        // then sends the parent's queued actions to the client.
        if (this.getView().getParentView() != null && "refresh".equals(((FormOperate) args.getSource()).getOperateKey())) {
            this.getView().getParentView().invokeOperation("refresh_data");
            this.getView().sendFormAction(this.getView().getParentView());
        }
        if (operationResult == null) {
            return;
        }
        final List<Object> successPkIds = operationResult.getSuccessPkIds();
        // If even one record succeeded, the whole result is marked a success and its errors and
        // validation messages are cleared. A partial success therefore shows no errors and goes on
        // to open the follow-up form for only the records that succeeded.
        if (successPkIds != null && successPkIds.size() > 0) {
            operationResult.setSuccess(true);
            operationResult.setAllErrorInfo(Collections.emptyList());
            operationResult.setValidateResult(new ValidateResultCollection());
        }
        // 操作成功后打开对应页面
        if (successPkIds != null && operationResult.isSuccess()) {
            doOperationHelper(args, successPkIds);
        }
    }

    private void doOperationHelper(final AfterDoOperationEventArgs args, final List<Object> successPkIds) {
        final FormOperate source = (FormOperate) args.getSource();
        final String operateKey = source.getOperateKey();
        final FormShowParameter parameter = new FormShowParameter();
        // Each successful primary key is cast to Long, so the list's keys must be Long values or
        // the cast throws ClassCastException.
        final List<Long> idList = successPkIds.stream().map(value -> (Long) value)
                .collect(Collectors.toList());
        String entityId;
        switch (operateKey) {
            case "filings": {
                // The single or batch form is chosen by how many rows are selected, not by how
                // many succeeded. For example, if 3 rows are selected and 1 succeeds, the batch
                // form opens with one id.
                final List<Long> selPrimaryIds = getSelectPrimaryKeyValue();
                if (selPrimaryIds.size() == 1) {
                    buildParameter(parameter, "soefam_filingsbox", idList);
                } else {
                    buildParameter(parameter, "soefam_batfilingsbox", idList);
                }
                break;
            }
            case "secfilings": {
                final List<Long> selSecPrimaryIds = getSelectPrimaryKeyValue();
                if (selSecPrimaryIds.size() == 1) {
                    buildParameter(parameter, "soefam_secfilingsbox", idList);
                } else {
                    buildParameter(parameter, "soefam_batsecfilingsbox", idList);
                }
                break;
            }
            case "modpertype": {
                // Unlike the filings cases, the form service builds the show parameter. It uses
                // the same close action id, so closing this form also triggers the refresh in
                // closedCallBack.
                entityId = "soefam_filpermanage";
                FormShowParameter showParameter = FIL_PERSON_LIST_FORM_SERVICE.getFormShowParameter("soefam_modpertype",
                        new CloseCallBack(this, "filing_commit_close"), idList, entityId);
                this.getView().showForm(showParameter);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        checkDataStatus(args);
    }

    private void checkDataStatus(final HyperLinkClickArgs args) {
        // Before the click opens the row, checks that a record with this id and status C still
        // exists. If not, shows a notification and cancels the click.
        final Object primaryKeyValue = getPrimaryKeyValue();
        QFilter qFilter = new QFilter("id", "=", primaryKeyValue);
        qFilter.and(new QFilter("status", "=", "C"));
        DynamicObject personMgObj = PERSON_MG_DOMAIN_SERVICE.queryOne("id", qFilter.toArray());
        if (personMgObj == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "FilPersonMgListPlugin_1", "sihc-soefam-formplugin"));
            args.setCancel(true);
        }
    }

    /**
     * 获取当前选择行数据主键值
     */
    private Object getPrimaryKeyValue() {
        // This is the row that was clicked, not the whole selection.
        final IListView listView = (IListView) this.getView();
        final ListSelectedRow listSelectedRow = listView.getCurrentSelectedRowInfo();
        return listSelectedRow.getPrimaryKeyValue();
    }

    /**
     * 获取选择行数据主键值
     *
     * @return List
     */
    private List<Long> getSelectPrimaryKeyValue() {
        final IListView listView = (IListView) this.getView();
        final ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // Each key is converted through toString and then Long.parseLong, so numeric keys of any
        // type work. A non-numeric key throws NumberFormatException.
        return selectedRows.stream().map(selectRow -> Long.parseLong(selectRow.getPrimaryKeyValue().toString()))
                .collect(Collectors.toList());
    }

    private void buildParameter(final FormShowParameter parameter, final String pageKey, final List<Long> ids) {
        // Every form opened from here is modal, receives the ids in the custom parameter "id", and
        // returns to filing_commit_close. The form opens at once, so callers must not show it a
        // second time.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("id", ids);
        parameter.setFormId(pageKey);
        parameter.setCloseCallBack(new CloseCallBack(this, "filing_commit_close"));
        this.getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        // All forms opened by this plugin share this action id. Closing any of them reloads the
        // list and, when the list is embedded, refreshes the parent in the same way as
        // afterDoOperation does.
        if ("filing_commit_close".equals(actionId)) {
            this.getView().invokeOperation("refresh");
            if (this.getView().getParentView() != null) {
                this.getView().getParentView().invokeOperation("refresh_data");
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

}
