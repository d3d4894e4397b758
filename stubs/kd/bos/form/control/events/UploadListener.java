// Stand-in for the host platform's listener of attachment uploads (kd.bos.form.control.events).
package kd.bos.form.control.events;

public interface UploadListener {

    default void remove(UploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }
}
