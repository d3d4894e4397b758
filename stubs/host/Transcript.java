// Part of the host stand-in: the record of what the host shows, step by step; the runner prints it.
package host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.list.IListView;

public final class Transcript {

    private static final List<String> LINES = new ArrayList<>();

    private Transcript() {
    }

    public static synchronized void reset() {
        LINES.clear();
    }

    /** One effect, shown under the current step; effects of other views than the opened one name their form (a list its bill form). */
    public static synchronized void add(IFormView view, String text) {
        String form = view instanceof IListView ? ((IListView) view).getBillFormId() : view == null ? null : view.getFormShowParameter().getFormId();
        String prefix = view == null || view == Runner.root() ? "" : "[" + form + "] ";
        LINES.add("  " + prefix + text);
    }

    public static synchronized void step(String header) {
        LINES.add("== " + header);
    }

    public static synchronized String text() {
        return String.join(System.lineSeparator(), LINES);
    }
}
