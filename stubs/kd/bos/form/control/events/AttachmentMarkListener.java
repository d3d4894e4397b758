// Stand-in for the host platform's listener of attachment marks (kd.bos.form.control.events).
package kd.bos.form.control.events;

public interface AttachmentMarkListener {

    default void mark(AttachmentMarkEvent evt) {
    }
}
