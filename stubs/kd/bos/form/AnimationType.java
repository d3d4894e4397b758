// Stand-in for the host platform's animation of a slide form (kd.bos.form).
package kd.bos.form;

public enum AnimationType {
    none, Slide, Fade
}
