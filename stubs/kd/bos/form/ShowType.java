// Stand-in for the host platform's ways of showing a form (kd.bos.form).
package kd.bos.form;

public enum ShowType {
    Modal, NonModal, InContainer, Floating, MainNewTabPage, InCurrentForm
}
