// Stand-in for the host platform's text of a timeline node (kd.bos.form.control).
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class TimelineText {

    private final LocaleString text;
    private final TimeLineStyle style;

    public TimelineText(LocaleString text, TimeLineStyle style) {
        this.text = text;
        this.style = style;
    }

    @Override
    public String toString() {
        return text + " (" + style + ")";
    }
}
