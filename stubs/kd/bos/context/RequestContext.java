// Stand-in for the host platform's request context (kd.bos.context): the current user of the run.
package kd.bos.context;

import host.Session;

public final class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private RequestContext() {
    }

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Session.userId();
    }
}
