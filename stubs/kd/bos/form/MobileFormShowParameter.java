// Stand-in for the host platform's show parameter of a mobile form (kd.bos.form).
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
