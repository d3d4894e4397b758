// Stand-in for the host platform's view of an open form (kd.bos.mvc.form). It opens the form with
// its plugins in the host's order, records in the transcript what it is asked to show, runs
// operations, opens and closes child forms, and passes the scenario's user events to the plugins.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Database;
import host.FormModel;
import host.Json;
import host.Metadata;
import host.PageCache;
import host.Session;
import host.Transcript;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.container.Tab;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

public class FormView implements IFormView {

    private final FormShowParameter showParameter;
    private final String entityId;
    private final FormView parent;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Set<ItemClickListener> itemClickListeners = new LinkedHashSet<>();
    private final Map<String, ConfirmCallBackListener> confirms = new LinkedHashMap<>();
    private final PageCache pageCache = new PageCache();
    protected FormModel model;
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter showParameter, String entityId, FormView parent) {
        this.showParameter = showParameter;
        this.entityId = entityId;
        this.parent = parent;
        this.model = new FormModel(this, entityId, null);
        if (parent != null && showParameter.getParentPageId() == null) {
            showParameter.setParentPageId(parent.getPageId());
        }
        Session.register(this);
    }

    /** Creates the plugins by class name and attaches them to this view. */
    public void addPlugins(String... classNames) {
        for (String className : classNames) {
            AbstractFormPlugin plugin = Metadata.newInstance(className);
            plugin.setView(this);
            plugins.add(plugin);
        }
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /**
     * Opens the form as the host does: preOpenForm, registerListener, new data (with the entity's
     * default values) or loaded data, bind.
     */
    public boolean open() {
        EventObject event = preOpen();
        if (event == null) {
            return false;
        }
        Object pk = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
        DynamicObject stored = pk == null ? null : Database.loadOne(entityId, pk);
        if (stored != null) {
            model.setDataEntity(stored);
            plugins.forEach(p -> p.afterLoadData(event));
        } else {
            createNewData(event);
        }
        bind(event);
        return true;
    }

    /**
     * The start of opening a form or list: preOpenForm (a caption a plugin changes in a child form is
     * shown; a plugin may cancel), then registerListener. Gives the event for the next steps, or null
     * when the opening was cancelled.
     */
    protected EventObject preOpen() {
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(showParameter);
        String caption = showParameter.getCaption();
        plugins.forEach(p -> p.preOpenForm(preOpen));
        if (parent != null && showParameter.getCaption() != null && !showParameter.getCaption().equals(caption)) {
            Transcript.add(this, "caption \"" + showParameter.getCaption() + "\"");
        }
        if (preOpen.isCancel()) {
            Transcript.add(this, "open cancelled" + (preOpen.getCancelMessage() == null ? "" : ": " + preOpen.getCancelMessage()));
            close(false);
            return null;
        }
        EventObject event = new EventObject(this);
        plugins.forEach(p -> p.registerListener(event));
        return event;
    }

    /** New data: the entity's default values, then afterCreateNewData. */
    private void createNewData(EventObject event) {
        Metadata.defaults(entityId).forEach((k, v) -> model.getDataEntity().set(k, v));
        plugins.forEach(p -> p.afterCreateNewData(event));
    }

    /** Binds the data (beforeBindData, afterBindData); what the plugins filled in counts as unchanged. */
    private void bind(EventObject event) {
        plugins.forEach(p -> p.beforeBindData(event));
        plugins.forEach(p -> p.afterBindData(event));
        model.setDataChanged(false);
    }

    /** The refresh of a form with no stored data: new data, created and bound again. */
    private void renew() {
        model.setDataEntity(new DynamicObject(new DynamicObjectType(entityId)));
        EventObject event = new EventObject(this);
        createNewData(event);
        bind(event);
    }

    /** The slide form slides in: opened the first time, told "afterShowSlideBill" each time it is shown. */
    private void showSlideBill(String formId) {
        if (Session.views().stream().noneMatch(view -> view.parent == this && formId.equals(view.getFormShowParameter().getFormId()))) {
            showFloating(formId);
        }
        for (FormView view : Session.views()) {
            if (view.parent == this && formId.equals(view.getFormShowParameter().getFormId())) {
                view.fireCustom("afterShowSlideBill", "afterShowSlideBill", null);
                return;
            }
        }
    }

    /** Opens a form floating over this one. */
    private void showFloating(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        showForm(parameter);
    }

    public void firePropertyChanged(PropertyChangedArgs args) {
        plugins.forEach(p -> p.propertyChanged(args));
    }

    /** Adds an item-click listener; it hears of the clicks on every toolbar item. */
    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return Session.view(pageId);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /** The control of that key, of the type the form's metadata gives it (a plain control when it gives none). */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            String type = Metadata.controlType(showParameter.getFormId(), k);
            Control control = type == null ? new Control() : Metadata.newInstance(type);
            control.setKey(k);
            control.setView(this);
            return control;
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (action, param) -> {
                Transcript.add(this, "client action " + action + " " + Json.show(param));
                if ("showSlideBill".equals(action)) {
                    showSlideBill((String) ((Map<?, ?>) param).get("formId"));
                }
            };
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        // In this stub the call only adds a transcript line and changes no control's state, so
        // nothing later can see a control as hidden. The platform shows or hides the controls on
        // the client page.
        Transcript.add(this, (Boolean.TRUE.equals(visible) ? "shown: " : "hidden: ") + String.join(", ", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        // As with setVisible, locking is only recorded here, and no locked state is kept that an
        // edit could be checked against. The platform makes the fields read-only or editable on
        // the client.
        Transcript.add(this, (Boolean.TRUE.equals(enable) ? "enabled: " : "locked: ") + String.join(", ", keys));
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        Transcript.add(this, "row " + rowIndex + (Boolean.TRUE.equals(enable) ? " enabled: " : " locked: ") + String.join(", ", keys));
    }

    /**
     * Records the form shown and opens it as a child view, with its plugins when the metadata names them;
     * a list request opens the list of its bill form with the list's plugins.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        StringBuilder text = new StringBuilder("shows form " + parameter.getFormId());
        if (parameter instanceof kd.bos.list.ListShowParameter) {
            kd.bos.list.ListShowParameter list = (kd.bos.list.ListShowParameter) parameter;
            text.append(" listing ").append(list.getBillFormId());
            list.getListFilterParameter().getQFilters().forEach(f -> text.append(" where ").append(f));
        }
        if (parameter instanceof BillShowParameter && ((BillShowParameter) parameter).getPkId() != null) {
            text.append(" #").append(((BillShowParameter) parameter).getPkId());
        }
        text.append(" (").append(parameter.getOpenStyle()).append(", ").append(parameter.getStatus()).append(')');
        if (parameter.getCaption() != null) {
            text.append(" caption \"").append(parameter.getCaption()).append('"');
        }
        if (!parameter.getCustomParams().isEmpty()) {
            text.append(" params ").append(Json.show(parameter.getCustomParams()));
        }
        if (parameter.getCloseCallBack() != null) {
            text.append(" callback ").append(parameter.getCloseCallBack().getActionId());
        }
        Transcript.add(this, text.toString());
        FormView child;
        if (parameter instanceof kd.bos.list.ListShowParameter) {
            child = new kd.bos.mvc.list.ListView((kd.bos.list.ListShowParameter) parameter, this, List.of(), Map.of());
            child.addPlugins(Metadata.values(((kd.bos.list.ListShowParameter) parameter).getBillFormId(), "listplugins"));
        } else {
            child = new FormView(parameter, Metadata.entityOf(parameter.getFormId()), this);
            child.addPlugins(Metadata.plugins(parameter.getFormId()));
        }
        child.open();
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, null);
    }

    /**
     * Runs an operation: beforeDoOperation, the operation itself, the operation plugins its metadata
     * names on the form's data (an error one reports fails the operation), afterDoOperation.
     */
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, this, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.beforeDoOperation(before);
            if (before.isCancel()) {
                Transcript.add(this, "operation " + operateKey + " cancelled");
                return null;
            }
        }
        OperationResult result = execute(operateKey);
        for (String className : Metadata.values(showParameter.getFormId(), "opplugins." + operateKey)) {
            if (result != null && result.isSuccess()) {
                AbstractOperationServicePlugIn opPlugin = Metadata.newInstance(className);
                opPlugin.initialize(operate.getOption(), result);
                opPlugin.beginOperationTransaction(new BeginOperationTransactionArgs(new DynamicObject[] {model.getDataEntity()}));
                result.setSuccess(result.getAllErrorInfo().isEmpty());
            }
        }
        Transcript.add(this, "operation " + operateKey + (result == null ? " done" : result.isSuccess() ? " succeeded" : " failed")
                + (result == null || result.getSuccessPkIds().isEmpty() ? "" : " for " + result.getSuccessPkIds())
                + (result == null || result.getAllErrorInfo().isEmpty() ? "" : ": " + result.getAllErrorInfo().stream().map(i -> i.getPkValue() + " " + i.getMessage()).toList()));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        new ArrayList<>(plugins).forEach(p -> p.afterDoOperation(after));
        if (result != null && result.getMessage() != null) {
            Transcript.add(this, "operation " + operateKey + " message: " + result.getMessage()
                    + result.getAllErrorInfo().stream().map(i -> " " + i.getMessage()).collect(java.util.stream.Collectors.joining()));
        }
        return result;
    }

    /**
     * What the host does for the operation itself: saves, submits, deletes, refreshes, closes, adds or
     * deletes the selected entry rows (the form's entry operations); other keys change no data. The
     * client-side ones (refresh and the entry operations) give no result.
     */
    protected OperationResult execute(String operateKey) {
        String[] entryOperation = Metadata.entryOperation(showParameter.getFormId(), operateKey);
        if (entryOperation != null) {
            if ("newentry".equals(entryOperation[0])) {
                model.createNewEntryRow(entryOperation[1]);
            } else {
                deleteSelectedRows(getControl(entryOperation[1]));
            }
            return null;
        }
        OperationResult result = new OperationResult();
        DynamicObject data = model.getDataEntity();
        Object pk = data.getPkValue();
        result.setBillCount(1);
        if (!Session.allowed(entityId, operateKey, pk)) {
            result.setSuccess(false);
            result.setAllErrorInfo(List.of(new OperateInfo(pk, "无权限执行“" + operateKey + "”。")));
            return result;
        }
        // Only these keys are told apart. Any other key falls to the default branch, which saves
        // and deletes nothing, whereas the platform runs whatever operation type the form's
        // metadata binds to the key.
        switch (operateKey) {
            case "save":
            case "submit":
            case "submiteffect":
            case "audit":
                if (!"save".equals(operateKey)) {
                    data.set("billstatus", "audit".equals(operateKey) ? "C" : "B");
                }
                result.getSuccessPkIds().add(Database.save(entityId, data));
                model.setDataChanged(false);
                if (showParameter.getStatus() == kd.bos.bill.OperationStatus.ADDNEW) {
                    showParameter.setStatus(kd.bos.bill.OperationStatus.EDIT); // a saved new bill is edited from now on
                }
                break;
            case "delete":
                Database.delete(entityId, new QFilter("id", "=", pk));
                result.getSuccessPkIds().add(pk);
                break;
            case "refresh": // the host reloads a bill's stored data; a form that is no bill gets new data
                DynamicObject stored = showParameter instanceof BillShowParameter ? Database.loadOne(entityId, pk) : null;
                if (stored != null) {
                    model.setDataEntity(stored);
                    bind(new EventObject(this));
                } else {
                    renew();
                }
                return null;
            case "close":
                close();
                break;
            case "deleteentry":
                controls.values().stream().filter(c -> c instanceof EntryGrid).forEach(grid -> deleteSelectedRows((EntryGrid) grid));
                break;
            default:
                if (data.getLong("id") != 0L) {
                    result.getSuccessPkIds().add(pk);
                }
                break;
        }
        return result;
    }

    private void deleteSelectedRows(EntryGrid grid) {
        if (grid.getSelectRows().length > 0) {
            model.deleteEntryRows(grid.getKey(), grid.getSelectRows());
            grid.setSelectRowsByUser(new int[0]);
        }
    }

    @Override
    public void download(String url) {
        // In this stub nothing is fetched. The platform makes the client download the file at that
        // address.
        Transcript.add(this, "downloads " + url);
    }

    @Override
    public void showTipNotification(String message) {
        // Like the other notification methods here, this only writes a transcript line. The
        // platform shows the message to the user on the client.
        Transcript.add(this, "tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        Transcript.add(this, "error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Transcript.add(this, "success: " + message);
    }

    @Override
    public void showMessage(String message) {
        Transcript.add(this, "message: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, options, ConfirmTypes.Default, listener);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        // The platform shows a message box and raises confirmCallBack when the user answers. This
        // stub only stores the listener by its callback id, so an answer comes only from a call to
        // fireConfirm, and a later box with the same id replaces the stored one.
        Transcript.add(this, "confirm (" + options + "): " + message + (listener == null ? "" : " [" + listener.getCallBackId() + "]"));
        if (listener != null) {
            confirms.put(listener.getCallBackId(), listener);
        }
    }

    @Override
    public void showLoading(LocaleString text) {
        Transcript.add(this, "loading: " + text);
    }

    @Override
    public void hideLoading() {
        Transcript.add(this, "loading hidden");
    }

    @Override
    public void updateView() {
        // Nothing is pushed to a client in this stub. The platform sends the form's current values
        // and control states to the page.
        Transcript.add(this, "view refreshed");
    }

    @Override
    public void updateView(String key) {
        Transcript.add(this, "refreshed: " + key);
    }

    @Override
    public void updateView(String key, int rowIndex) {
        Transcript.add(this, "refreshed: " + key + "[" + rowIndex + "] = " + Json.show(model.getValue(key, rowIndex)));
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        Transcript.add(this, "control " + key + " metadata " + Json.show(metadata));
    }

    @Override
    public void sendFormAction(IFormView view) {
        // The platform delivers the other view's pending client actions with this response; the
        // stub records only that view's form id.
        Transcript.add(this, "sends the actions of " + view.getFormShowParameter().getFormId() + " to the client");
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        Transcript.add(this, "returns to parent: " + Json.show(data));
    }

    @Override
    public void close() {
        close(true);
    }

    /** Closes the form: beforeClosed, the unsaved-changes prompt, then the caller's close callback. */
    public void close(boolean askPlugins) {
        if (closed) {
            return;
        }
        if (askPlugins) {
            BeforeClosedEvent before = new BeforeClosedEvent(this);
            plugins.forEach(p -> p.beforeClosed(before));
            if (before.isCancel()) {
                Transcript.add(this, "close cancelled");
                return;
            }
            if (model.getDataChanged()) {
                // The platform puts this question to the user and closes only after the answer.
                // This stub records the question and goes on to close at once, so the unsaved
                // changes are dropped without a save.
                Transcript.add(this, "asks whether to save the changes to " + model.changedFields());
            }
        }
        closed = true;
        Session.unregister(this);
        Transcript.add(this, "closed");
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** The user closes a child form (the latest open one shown with that callback), returning data. */
    public void fireChildClosed(String actionId, Object data) {
        List<FormView> open = new ArrayList<>(Session.views());
        for (int i = open.size() - 1; i >= 0; i--) {
            FormView child = open.get(i);
            CloseCallBack callBack = child.getFormShowParameter().getCloseCallBack();
            if (child.parent == this && callBack != null && actionId.equals(callBack.getActionId())) {
                child.returnData = data;
                child.close(false);
                return;
            }
        }
        throw new IllegalStateException("no open child form with callback " + actionId);
    }

    /** The user answers a confirm box. */
    public void fireConfirm(String callBackId, MessageBoxResult result) {
        ConfirmCallBackListener listener = confirms.remove(callBackId);
        if (listener == null) {
            throw new IllegalStateException("no confirm box " + callBackId + " is open");
        }
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, callBackId, result);
        if (listener.getPlugin() == null) {
            new ArrayList<>(plugins).forEach(p -> p.confirmCallBack(event));
        } else {
            ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(event);
        }
    }

    /**
     * The user clicks a control: its click listeners all get beforeClick; unless one cancels, they get
     * click, then the operation bound to it runs.
     */
    public void fireClick(String key) {
        Control control = getControl(key);
        String operation = Metadata.operationOf(showParameter.getFormId(), key);
        if (control.getClickListeners().isEmpty() && operation == null) {
            Transcript.add(this, "no click listener on " + key);
        }
        List<ClickListener> listeners = new ArrayList<>(control.getClickListeners());
        BeforeClickEvent before = new BeforeClickEvent(control);
        listeners.forEach(listener -> listener.beforeClick(before));
        if (before.isCancel()) {
            Transcript.add(this, "click on " + key + " cancelled");
            return;
        }
        listeners.forEach(listener -> listener.click(new EventObject(control)));
        if (operation != null) {
            invokeOperation(operation, null);
        }
    }

    /** The user clicks a toolbar item: the item-click listeners, of whatever toolbar or item, get itemClick. */
    public void fireItemClick(String itemKey) {
        ItemClickEvent event = new ItemClickEvent(getControl(itemKey));
        new ArrayList<>(itemClickListeners).forEach(l -> l.itemClick(event));
    }

    /** The user opens the lookup of a base data field: the names of the referenced rows that pass the listeners' filters. */
    public void fireF7(String key) {
        BasedataEdit edit = getControl(key);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, new DynamicProperty(key, -1));
        new ArrayList<>(edit.getBeforeF7SelectListeners()).forEach(l -> l.beforeF7Select(event));
        List<Object> names = new ArrayList<>();
        Database.load(Database.refEntity(entityId, key), event.getCustomQFilters().toArray(new QFilter[0])).forEach(r -> names.add(r.get("name")));
        Transcript.add(this, "lookup " + key + " offers " + Json.show(names));
    }

    /** The user chooses a tab page. */
    public void fireTab(String tabKey, String tabControlKey) {
        Tab tab = getControl(tabControlKey);
        TabSelectEvent event = new TabSelectEvent(tab, tabKey);
        for (TabSelectListener listener : new ArrayList<>(tab.getTabSelectListeners())) {
            listener.tabSelected(event);
        }
    }

    /** The user selects entry rows. */
    public void fireSelect(String entryKey, int[] rows) {
        EntryGrid grid = getControl(entryKey);
        grid.setSelectRowsByUser(rows);
        if (rows.length > 0) {
            model.setEntryCurrentRowIndex(entryKey, rows[0]);
        }
    }

    /** The user clicks an entry row: it becomes the current row and the selection. */
    public void fireRowClick(String entryKey, int row) {
        model.setEntryCurrentRowIndex(entryKey, row);
        EntryGrid grid = getControl(entryKey);
        grid.setSelectRowsByUser(new int[] {row});
    }

    /** The user clicks a cell of an entry grid. */
    public void fireCellClick(String entryKey, int row, String fieldKey, boolean twice) {
        model.setEntryCurrentRowIndex(entryKey, row);
        EntryGrid grid = getControl(entryKey);
        CellClickEvent event = new CellClickEvent(grid, row, fieldKey);
        for (CellClickListener listener : new ArrayList<>(grid.getCellClickListeners())) {
            if (twice) {
                listener.cellDoubleClick(event);
            } else {
                listener.cellClick(event);
            }
        }
    }

    /** The user points at a control with tips: beforeShowTips may cancel them; the tips form the metadata names opens. */
    public void fireTips(String key) {
        Button button = getControl(key);
        for (TipsListener listener : new ArrayList<>(button.getTipsListeners())) {
            BeforeShowTipsEvent before = new BeforeShowTipsEvent(button);
            listener.beforeShowTips(before);
            if (before.isCancel()) {
                Transcript.add(this, "tips of " + key + " not shown");
                return;
            }
            listener.afterShowTips(new AfterShowTipsEvent(button));
        }
        Transcript.add(this, "tips of " + key + " shown");
        String tipsForm = Metadata.tipsForm(showParameter.getFormId(), key);
        if (tipsForm != null) {
            showFloating(tipsForm);
        }
    }

    /** A custom event from the client. */
    public void fireCustom(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(this, key, eventName, eventArgs);
        new ArrayList<>(plugins).forEach(p -> p.customEvent(args));
    }

    @Override
    public String toString() {
        return showParameter.getFormId() + " " + getPageId();
    }
}
