// Part of the host stand-in: the record of what the host shows, step by step; the runner prints it.
package host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;

public final class Transcript {

    private static final List<String> LINES = new ArrayList<>();

    private Transcript() {
    }

    public static synchronized void reset() {
        LINES.clear();
    }

    /** One effect, shown under the current step; effects of other views than the opened one name their form. */
    public static synchronized void add(IFormView view, String text) {
        String prefix = view == null || view == Runner.root() ? "" : "[" + view.getFormShowParameter().getFormId() + "] ";
        LINES.add("  " + prefix + text);
    }

    public static synchronized void step(String header) {
        LINES.add("== " + header);
    }

    public static synchronized String text() {
        return String.join(System.lineSeparator(), LINES);
    }
}
