// Stand-in for the host platform's style of a timeline text (kd.bos.form.control): its colour.
package kd.bos.form.control;

public class TimeLineStyle {

    private final String color;

    public TimeLineStyle(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return color;
    }
}
