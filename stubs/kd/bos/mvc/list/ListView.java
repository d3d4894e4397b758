// Stand-in for the host platform's view of a list (kd.bos.mvc.list). It lists the entity of the
// list's bill form (metadata's "<form>.entity", else the form itself) under the preset filter the
// metadata gives, sets up the filter panel (its default values narrow the rows), the filter and the
// columns through the plugins, applies the user's data rule and permitted orgs, then packages one
// page of the rows through beforePackageData and packageData and records it; operations act on the
// selection (refused with none selected), "new" opens a new bill.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Database;
import host.Json;
import host.Metadata;
import host.Paths;
import host.Select;
import host.Session;
import host.Transcript;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;

public class ListView extends FormView implements IListView {

    /** The permission item "view". */
    private static final String VIEW = "47150e89000000ac";

    private final List<IListColumn> columns = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final List<QFilter> filters = new ArrayList<>();
    private String orderBy;
    private DynamicObjectCollection page = new DynamicObjectCollection();
    private final List<Object> selected = new ArrayList<>();
    private Object focusPk;

    /** A list with those columns and common filter columns, else those its metadata lays out. */
    public ListView(ListShowParameter showParameter, FormView parent, List<String> columnKeys, Map<String, List<Object>> filterDefaults) {
        super(showParameter, Metadata.entityOf(showParameter.getBillFormId()), parent);
        String list = showParameter.getBillFormId();
        (columnKeys.isEmpty() ? List.of(Metadata.values(list, "columns")) : columnKeys).forEach(key -> columns.add(new ListColumn(key, 3)));
        filterDefaults.forEach((field, values) -> filterColumns.add(new FilterColumn(field, values)));
        if (filterDefaults.isEmpty()) {
            for (String field : Metadata.values(list, "filtercolumns")) {
                filterColumns.add(new FilterColumn(field, new ArrayList<>()));
            }
        }
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> result = new ArrayList<>();
        for (AbstractFormPlugin plugin : getPlugins()) {
            if (plugin instanceof AbstractListPlugin) {
                result.add((AbstractListPlugin) plugin);
            }
        }
        return result;
    }

    /** Opens the list: preOpenForm, registerListener, filterContainerInit, setFilter, beforeCreateListColumns, beforeBindData, one page. */
    @Override
    public boolean open() {
        java.util.EventObject event = preOpen();
        if (event == null) {
            return false;
        }
        FilterContainerInitArgs init = new FilterContainerInitArgs(this, filterColumns);
        listPlugins().forEach(p -> p.filterContainerInit(init));
        filterColumns.forEach(c -> Transcript.add(this, "filter " + c));
        SetFilterEvent setFilter = new SetFilterEvent(this, null);
        setFilter.getQFilters().addAll(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getQFilters());
        Metadata.filterFields(getBillFormId()).forEach(f -> setFilter.getQFilters().add(new QFilter(f, "in", List.of(Metadata.values(getBillFormId(), "filter." + f)))));
        listPlugins().forEach(p -> p.setFilter(setFilter));
        filters.addAll(setFilter.getQFilters());
        // the common filter's default values narrow the rows; those of a base data column ("x.name") are ids of x
        filterColumns.stream().filter(c -> !c.getDefaultValues().isEmpty()).forEach(c -> filters.add(new QFilter(
                c.getFieldName().contains(".") ? c.getFieldName().substring(0, c.getFieldName().lastIndexOf('.')) + ".id" : c.getFieldName(), "in", c.getDefaultValues())));
        // as the host's list: the user's data rule and permitted orgs (on the entity's org field) narrow the rows
        QFilter dataRule = PermissionServiceHelper.getDataPermission(Session.userId(), getFormShowParameter().getAppId(), getEntityId(), VIEW, null);
        HasPermOrgResult orgs = PermissionServiceHelper.getAllPermOrgs(Session.userId(), getEntityId(), VIEW);
        if (dataRule != null) {
            filters.add(dataRule);
        }
        if (!orgs.hasAllOrgPerm() && Database.load(getEntityId()).stream().anyMatch(row -> row.containsProperty("org"))) {
            filters.add(new QFilter("org", "in", orgs.getHasPermOrgs()));
        }
        orderBy = setFilter.getOrderBy();
        Transcript.add(this, "list filter " + filters + (orderBy == null ? "" : " order by " + orderBy));
        BeforeCreateListColumnsArgs createColumns = new BeforeCreateListColumnsArgs(this, columns);
        listPlugins().forEach(p -> p.beforeCreateListColumns(createColumns));
        for (IListColumn column : columns) {
            int visible = column.getVisible();
            Transcript.add(this, "column " + column.getListFieldKey() + " visible"
                    + ((visible & 1) != 0 ? " at init" : "") + ((visible & 3) == 3 ? " and" : "") + ((visible & 2) != 0 ? " in lookup" : "")
                    + (visible == 0 ? " nowhere" : "") + (((ListColumn) column).isFixed() ? ", fixed" : ""));
        }
        getPlugins().forEach(p -> p.beforeBindData(event));
        refresh();
        return true;
    }

    /** Packages one page: the listed rows that pass the filter, in its order, through the plugins. */
    @Override
    public void refresh() {
        List<DynamicObject> rows = Database.load(getEntityId(), filters.toArray(new QFilter[0]));
        if (orderBy != null && !orderBy.isBlank()) {
            rows.sort(Select.order(orderBy, Paths::value));
        }
        page = new DynamicObjectCollection();
        page.addAll(rows);
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, page);
        listPlugins().forEach(p -> p.beforePackageData(before));
        Transcript.add(this, "page of " + getEntityId() + ": " + page.size() + " rows");
        for (int i = 0; i < page.size(); i++) {
            DynamicObject row = page.get(i);
            StringBuilder line = new StringBuilder("  #" + row.getPkValue() + ":");
            for (IListColumn column : columns) {
                PackageDataEvent cell = new PackageDataEvent(column, row, Paths.value(row, column.getListFieldKey()));
                listPlugins().forEach(p -> p.packageData(cell));
                line.append(' ').append(column.getListFieldKey()).append('=').append(Json.show(cell.getFormatValue()));
            }
            Transcript.add(this, line.toString());
        }
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    /** The user selects rows by their primary keys; the first becomes the focus row. */
    public void select(List<Object> pks) {
        selected.clear();
        selected.addAll(pks);
        focusPk = pks.isEmpty() ? null : pks.get(0);
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows(selected);
    }

    /** The selected rows of those primary keys, as a list gives them. */
    public static ListSelectedRowCollection selectedRows(List<Object> pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        pks.forEach(pk -> rows.add(new ListSelectedRow(pk)));
        return rows;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusPk == null ? null : new ListSelectedRow(focusPk);
    }

    @Override
    public Object getFocusRowPkId() {
        return focusPk;
    }

    /** An operation on the selected rows (all but new and refresh) is refused with a tip while none is selected. */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        if (selected.isEmpty() && !"new".equals(operateKey) && !"refresh".equals(operateKey)) {
            showTipNotification("请选择要执行的数据。");
            return null;
        }
        return super.invokeOperation(operateKey, option);
    }

    /** A list operation acts on each selected row the user may run it on; the others fail with a message. */
    @Override
    protected OperationResult execute(String operateKey) {
        OperationResult result = new OperationResult();
        if ("refresh".equals(operateKey)) {
            refresh();
            return result;
        }
        if ("new".equals(operateKey)) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(getBillFormId());
            showForm(bill);
            return result;
        }
        List<OperateInfo> errors = new ArrayList<>();
        for (Object pk : selected) {
            if (Session.allowed(getEntityId(), operateKey, pk)) {
                result.getSuccessPkIds().add(pk);
                if ("delete".equals(operateKey)) {
                    Database.delete(getEntityId(), new QFilter("id", "=", pk));
                }
            } else {
                errors.add(new OperateInfo(pk, "无权限执行“" + operateKey + "”。"));
            }
        }
        result.setBillCount(selected.size());
        result.setAllErrorInfo(errors);
        result.setSuccess(errors.isEmpty());
        return result;
    }

    /** The user clicks a hyperlink cell of a page row; unless a plugin cancels, the row's bill opens. */
    public void fireHyperlink(String fieldName, int rowIndex) {
        Object pk = page.get(rowIndex).getPkValue();
        focusPk = pk;
        HyperLinkClickArgs args = new HyperLinkClickArgs(this, fieldName);
        listPlugins().forEach(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setPkId(pk);
            bill.setStatus(OperationStatus.EDIT);
            showForm(bill);
        }
    }

    /** The user exports the page in those columns: raw cells (a reference by its name), through the export plugins. */
    public void export(List<String> keys) {
        List<KeyValue> captions = new ArrayList<>();
        keys.forEach(key -> captions.add(new KeyValue(key, key)));
        List<List<Object>> rows = new ArrayList<>();
        for (DynamicObject row : page) {
            List<Object> cells = new ArrayList<>();
            for (String key : keys) {
                Object value = Paths.value(row, key);
                cells.add(value instanceof DynamicObject ? ((DynamicObject) value).get("name") : value);
            }
            rows.add(cells);
        }
        BeforeWriteDataEventArgs args = new BeforeWriteDataEventArgs(this, captions, rows);
        getPlugins().stream().filter(HRExportPlugin.class::isInstance).forEach(p -> ((HRExportPlugin) p).beforeWriteData(args));
        rows.forEach(row -> Transcript.add(this, "exported row " + Json.show(row)));
    }

    /**
     * The user opens the lookup of a filter panel field ("x.id") over the entity it refers to (refEntity,
     * else as refs.properties says): the names of the rows of the entity the plugins leave, that they let through.
     */
    public void fireFilterF7(String fieldName, String refEntity) {
        String field = fieldName.substring(0, fieldName.indexOf('.'));
        BeforeFilterF7SelectEvent args = new BeforeFilterF7SelectEvent(this, fieldName, refEntity != null ? refEntity : Database.refEntity(getEntityId(), field));
        listPlugins().forEach(p -> p.filterContainerBeforeF7Select(args));
        offer(fieldName, args.getRefEntityId(), args.getQfilters(), "name");
    }

    /** The user opens the filter of a column ("x.name"): the values of the referenced rows the plugins let through. */
    public void fireColumnFilter(String fieldName) {
        int dot = fieldName.indexOf('.');
        SetFilterEvent args = new SetFilterEvent(this, fieldName);
        listPlugins().forEach(p -> p.filterColumnSetFilter(args));
        offer(fieldName, Database.refEntity(getEntityId(), fieldName.substring(0, dot)), args.getQFilters(), fieldName.substring(dot + 1));
    }

    private void offer(String fieldName, String entity, List<QFilter> filters, String field) {
        List<Object> values = new ArrayList<>();
        Database.load(entity, filters.toArray(new QFilter[0])).forEach(row -> values.add(Paths.value(row, field)));
        Transcript.add(this, "filter " + fieldName + " offers " + Json.show(values));
    }
}
