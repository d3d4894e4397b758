// Stand-in for the host platform's button (kd.bos.form.control); it may show tips.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TipsListener;

public class Button extends Control {

    private final List<TipsListener> tipsListeners = new ArrayList<>();

    public void addTipsListener(TipsListener listener) {
        tipsListeners.add(listener);
    }

    public List<TipsListener> getTipsListeners() {
        return tipsListeners;
    }
}
