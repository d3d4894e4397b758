// Stand-in for the host platform's container control (kd.bos.form.container).
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {

    public void setCollapse(boolean collapse) {
        record(collapse ? "collapsed" : "expanded");
    }
}
