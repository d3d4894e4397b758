// Stand-in for the host platform's timeline control (kd.bos.form.control): the nodes it shows are recorded.
package kd.bos.form.control;

import java.util.List;

public class Timeline extends Control {

    public void setClientTimelineOptions(List<TimelineOption> options) {
        record(options.size() + " nodes");
        options.forEach(option -> record("  " + option));
    }
}
