// Stand-in for the host platform's buttons of a message box (kd.bos.form).
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
