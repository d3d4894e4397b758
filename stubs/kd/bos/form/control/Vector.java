// Stand-in for the host platform's vector icon (kd.bos.form.control); clickable like a button.
package kd.bos.form.control;

public class Vector extends Button {
}
