// Stand-in for the host platform's vector icon (kd.bos.form.control); a clickable control, no button.
package kd.bos.form.control;

public class Vector extends Control {
}
