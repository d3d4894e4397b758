// Stand-in for the host platform's licence service (kd.bos.license): no licence is installed here, so every check refuses.
package kd.bos.license;

import host.Transcript;

public final class LicenseServiceHelper {

    private LicenseServiceHelper() {
    }

    /** Whether the application may use the licensed function; always refused. */
    public static boolean checkFunction(String appId, String function) {
        Transcript.add(null, "licence for " + appId + " " + function + " refused");
        return false;
    }
}
