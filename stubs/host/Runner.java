// Part of the host stand-in: the runner, the start of every job. It reads a scenario file, fills
// the in-memory database, opens the plugin as the host would, fires the scenario's events and
// prints the transcript of what the host shows. Tests run scenarios through the same class.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Runner {

    private static FormView root;

    private Runner() {
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: Runner <scenario.json>");
            System.exit(2);
        }
        try {
            System.out.println(runFile(args[0]));
        } catch (RuntimeException e) {
            System.out.println(Transcript.text() + System.lineSeparator() + "  failed: " + e);
        }
    }

    /** Runs the scenario file at the path and returns the transcript. */
    public static String runFile(String path) {
        try {
            return run(Files.readString(Path.of(path), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + path, e);
        }
    }

    /** Runs a scenario given as JSON text and returns the transcript. */
    public static String run(String scenarioJson) {
        JSONObject scenario = JSON.parseObject(scenarioJson, Feature.OrderedField);
        if (scenario.containsKey("dataFile")) {
            shareData(scenario);
        }
        Session.reset(scenario);
        JSONObject open = scenario.getJSONObject("open");
        String kind = kind(open);
        Transcript.step("open " + open.getString("form") + " (" + kind + ") with " + String.join(", ", plugins(open, kind)));
        root = null;
        if ("report".equals(kind) || "print".equals(kind)) {
            ReportPrintRunner.run(open, scenario.getJSONArray("events"));
            return Transcript.text();
        }
        if ("earlywarn".equals(kind)) {
            earlyWarn(open);
            return Transcript.text();
        }
        FormView parent = parent(open.getJSONObject("parent"));
        root = view(open, kind, parent);
        if (root.open() && !(root instanceof ListView)) {
            FormShowParameter shown = root.getFormShowParameter();
            Transcript.add(root, "opened in status " + shown.getStatus()
                    + (shown instanceof BillShowParameter && ((BillShowParameter) shown).getBillStatus() != null
                            ? ", bill status " + ((BillShowParameter) shown).getBillStatus() : "")
                    + (shown.getCaption() == null ? "" : ", caption \"" + shown.getCaption() + "\""));
        }
        JSONArray events = scenario.getJSONArray("events");
        for (int i = 0; events != null && i < events.size(); i++) {
            fire(events.getJSONObject(i));
        }
        return Transcript.text();
    }

    /** Puts the tables of the file "dataFile" (a path from the working directory) before the scenario's own rows. */
    private static void shareData(JSONObject scenario) {
        JSONObject data = new JSONObject(true);
        try {
            data.putAll(JSON.parseObject(Files.readString(Path.of(scenario.getString("dataFile")), StandardCharsets.UTF_8), Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + scenario.getString("dataFile"), e);
        }
        JSONObject own = scenario.getJSONObject("data");
        if (own != null) {
            own.forEach((table, rows) -> data.merge(table, rows, (a, b) -> {
                JSONArray all = new JSONArray((JSONArray) a);
                all.addAll((JSONArray) b);
                return all;
            }));
        }
        scenario.put("data", data);
    }

    /** The step of a scenario event: its JSON, null values included. */
    static void step(JSONObject event) {
        Transcript.step(JSON.toJSONString(event, SerializerFeature.WriteMapNullValue));
    }

    /** The view the last scenario opened. */
    public static FormView root() {
        return root;
    }

    /** The latest open view of a form, or of a list by its bill form (a child form of the opened one). */
    public static FormView view(String formId) {
        return Session.views().stream().filter(v -> formId.equals(v.getFormShowParameter().getFormId())
                        || v instanceof ListView && formId.equals(((ListView) v).getBillFormId()))
                .reduce((a, b) -> b).orElseThrow(() -> new IllegalStateException("no open form " + formId));
    }

    /**
     * An early warning: the warn rows are the rows "rows" (pks) of "form"; the receiver plugin is
     * asked for the receivers of each message, one message per row (or "calls" times).
     */
    private static void earlyWarn(JSONObject open) {
        List<DynamicObject> rows = new ArrayList<>();
        open.getJSONArray("rows").forEach(pk -> rows.add(Database.loadOne(entityOf(open), Json.toJava(pk))));
        EarlyWarnContext context = new EarlyWarnContext(rows);
        IEarlyWarnCustomReceiver receiver = Metadata.newInstance(open.getString("plugin"));
        int calls = open.containsKey("calls") ? open.getIntValue("calls") : rows.size();
        for (int i = 1; i <= calls; i++) {
            Transcript.step("message " + i);
            Transcript.add(null, "receivers " + receiver.getReceiverIds(context, rows.toArray(new DynamicObject[0])));
        }
    }

    private static FormView parent(JSONObject parent) {
        if (parent == null) {
            return null;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(parent.getString("form"));
        if (parent.containsKey("pageId")) {
            parameter.setPageId(parent.getString("pageId"));
        }
        FormView view = new FormView(parameter, parent.getString("form"), parent(parent.getJSONObject("parent")));
        if (parent.containsKey("values")) {
            ((FormModel) view.getModel()).setDataEntity(Json.toEntity(parent.getString("form"), parent.getJSONObject("values")));
        }
        view.addPlugins(names(parent.get("plugin")));
        return view;
    }

    private static FormView view(JSONObject open, String kind, FormView parent) {
        String form = open.getString("form");
        FormShowParameter parameter;
        switch (kind) {
            case "list":
                ListShowParameter list = new ListShowParameter();
                list.setFormId("bos_list");
                list.setBillFormId(form);
                parameter = list;
                break;
            case "bill":
                parameter = new BillShowParameter();
                break;
            case "base":
                parameter = new BaseShowParameter();
                break;
            case "mobilebill":
                parameter = new MobileBillShowParameter();
                break;
            case "mobile":
                parameter = new MobileFormShowParameter();
                break;
            case "form":
                parameter = new FormShowParameter();
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
        if (!"list".equals(kind)) {
            parameter.setFormId(form);
        }
        if (open.containsKey("status")) {
            parameter.setStatus(OperationStatus.valueOf(open.getString("status")));
        }
        if (parameter instanceof BillShowParameter) {
            BillShowParameter bill = (BillShowParameter) parameter;
            bill.setPkId(open.containsKey("pk") ? Json.toJava(open.get("pk")) : null);
            bill.setBillStatus(BillOperationStatus.valueOf(parameter.getStatus().name()));
        }
        parameter.setAppId(open.getString("appId"));
        parameter.setCaption(open.getString("caption"));
        if (open.containsKey("params")) {
            Map<String, Object> params = (Map<String, Object>) Json.toJava(open.getJSONObject("params"));
            parameter.setCustomParams(params);
        }
        FormView view;
        if ("list".equals(kind)) {
            Map<String, List<Object>> filterDefaults = new LinkedHashMap<>();
            JSONObject filterColumns = open.getJSONObject("filterColumns");
            if (filterColumns != null) {
                filterColumns.forEach((k, v) -> filterDefaults.put(k, new ArrayList<>((List<Object>) Json.toJava(v))));
            }
            List<String> columns = open.containsKey("columns") ? open.getJSONArray("columns").toJavaList(String.class) : new ArrayList<>();
            view = new ListView((ListShowParameter) parameter, parent, columns, filterDefaults);
        } else {
            view = new FormView(parameter, entityOf(open), parent);
        }
        view.addPlugins(plugins(open, kind));
        return view;
    }

    /** The plugins the page runs: "plugin", else those metadata registers for the form (of a list, its list plugins). */
    private static String[] plugins(JSONObject open, String kind) {
        return open.containsKey("plugin") ? names(open.get("plugin")) : Metadata.values(open.getString("form"), "list".equals(kind) ? "listplugins" : "plugins");
    }

    /** The kind of page "open" describes, "form" when it names none. */
    private static String kind(JSONObject open) {
        return open.getString("kind") == null ? "form" : open.getString("kind");
    }

    /** The entity of the opened form: "entity", else the one the form's metadata binds it to. */
    static String entityOf(JSONObject open) {
        return open.containsKey("entity") ? open.getString("entity") : Metadata.entityOf(open.getString("form"));
    }

    private static String[] names(Object plugin) {
        if (plugin == null) {
            return new String[0];
        }
        return plugin instanceof JSONArray ? ((JSONArray) plugin).toJavaList(String.class).toArray(new String[0]) : new String[] {plugin.toString()};
    }

    /**
     * Fires one scenario event on the opened view, or on the open view of the form named by "in"; "open"
     * opens another form, list or report meanwhile, as the user does in another tab.
     */
    private static void fire(JSONObject event) {
        step(event);
        FormView view = root;
        if (event.containsKey("in")) {
            view = view(event.getString("in"));
        }
        FormModel model = (FormModel) view.getModel();
        if (event.containsKey("set")) {
            String key = event.getString("set");
            Object value = Json.toValue(key, event.get("value"), model.getDataEntity());
            if (event.containsKey("entry")) {
                model.setEntryValue(event.getString("entry"), key, value, event.getIntValue("row"));
            } else if (event.containsKey("row")) {
                model.setValue(key, value, event.getIntValue("row"));
            } else {
                model.setValue(key, value);
            }
        } else if (event.containsKey("click")) {
            if (event.containsKey("entry")) {
                model.setEntryCurrentRowIndex(event.getString("entry"), event.getIntValue("row"));
            }
            view.fireClick(event.getString("click"));
        } else if (event.containsKey("f7")) {
            view.fireF7(event.getString("f7"));
        } else if (event.containsKey("itemClick")) {
            view.fireItemClick(event.getString("itemClick"));
        } else if (event.containsKey("op")) {
            if (view instanceof ListView && event.containsKey("rows")) {
                ((ListView) view).select((List<Object>) Json.toJava(event.getJSONArray("rows")));
            }
            OperateOption option = OperateOption.create();
            JSONObject variables = event.getJSONObject("option");
            if (variables != null) {
                variables.forEach((k, v) -> option.setVariableValue(k, String.valueOf(v)));
            }
            view.invokeOperation(event.getString("op"), option);
        } else if (event.containsKey("closed")) {
            Object data = event.containsKey("rows") ? ListView.selectedRows((List<Object>) Json.toJava(event.getJSONArray("rows"))) : Json.toJava(event.get("data"));
            view.fireChildClosed(event.getString("closed"), data);
        } else if (event.containsKey("confirm")) {
            view.fireConfirm(event.getString("confirm"), MessageBoxResult.valueOf(event.getString("result")));
        } else if (event.containsKey("custom")) {
            view.fireCustom(event.getString("custom"), event.getString("name"), event.getString("args"));
        } else if (event.containsKey("tab")) {
            view.fireTab(event.getString("tab"), event.containsKey("control") ? event.getString("control") : "tabap");
        } else if (event.containsKey("select")) {
            if (view instanceof ListView) {
                ((ListView) view).select((List<Object>) Json.toJava(event.getJSONArray("select")));
            } else {
                view.fireSelect(event.getString("entry"), event.getJSONArray("select").stream().mapToInt(o -> ((Number) o).intValue()).toArray());
            }
        } else if (event.containsKey("rowClick")) {
            view.fireRowClick(event.getString("entry"), event.getIntValue("rowClick"));
        } else if (event.containsKey("cellClick")) {
            view.fireCellClick(event.getString("entry"), event.getIntValue("row"), event.getString("cellClick"), event.getBooleanValue("twice"));
        } else if (event.containsKey("hyperlink")) {
            ((ListView) view).fireHyperlink(event.getString("hyperlink"), event.getIntValue("row"));
        } else if (event.containsKey("export")) {
            ((ListView) view).export(event.getJSONArray("export").toJavaList(String.class));
        } else if (event.containsKey("filterF7")) {
            ((ListView) view).fireFilterF7(event.getString("filterF7"), event.getString("entity"));
        } else if (event.containsKey("columnFilter")) {
            ((ListView) view).fireColumnFilter(event.getString("columnFilter"));
        } else if (event.containsKey("tips")) {
            view.fireTips(event.getString("tips"));
        } else if (event.containsKey("get")) {
            String key = event.getString("get");
            Object value = event.containsKey("entry") ? model.getEntryEntity(event.getString("entry")).stream().map(r -> r.get(key)).toList() : model.getValue(key);
            Transcript.add(view, key + " is " + Json.show(value));
        } else if (event.containsKey("delete")) {
            Database.delete(event.getString("delete"), new kd.bos.orm.query.QFilter("id", "=", Json.toJava(event.get("id"))));
        } else if (event.containsKey("perm")) {
            Session.setPerm(event.getJSONObject("perm"));
        } else if (event.containsKey("close")) {
            view.close();
        } else if (event.containsKey("open")) {
            JSONObject page = event.getJSONObject("open");
            if ("report".equals(page.getString("kind"))) {
                ReportPrintRunner.run(page, null);
            } else {
                view(page, kind(page), parent(page.getJSONObject("parent"))).open();
            }
        } else {
            throw new IllegalArgumentException("unknown event " + event);
        }
    }
}
