// Stand-in for the host platform's image control (kd.bos.form.control).
package kd.bos.form.control;

public class Image extends Control {

    public void setUrl(String url) {
        record("image " + url);
    }
}
