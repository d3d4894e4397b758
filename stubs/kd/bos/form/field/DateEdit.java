// Stand-in for the host platform's date field editor (kd.bos.form.field).
package kd.bos.form.field;

public class DateEdit extends FieldEdit {
}
