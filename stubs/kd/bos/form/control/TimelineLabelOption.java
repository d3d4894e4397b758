// Stand-in for the host platform's label beside a timeline node (kd.bos.form.control): two texts.
package kd.bos.form.control;

public class TimelineLabelOption {

    private final TimelineText first;
    private final TimelineText second;

    public TimelineLabelOption(TimelineText first, TimelineText second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return first + " " + second;
    }
}
