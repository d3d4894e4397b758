// Stand-in for the host platform's edit locks (kd.bos.form.operate): releasing the locks a view holds.
package kd.bos.form.operate;

import host.Transcript;
import kd.bos.form.IFormView;

public final class MutexHelper {

    private MutexHelper() {
    }

    public static void release(IFormView view) {
        Transcript.add(view, "releases its edit locks");
    }
}
