// Stand-in for the host platform's kinds of confirm box (kd.bos.form).
package kd.bos.form;

public enum ConfirmTypes {
    Default, Delete, Save, Wait
}
