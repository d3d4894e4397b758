// Stand-in for the host platform's transactions (kd.bos.db.tx): a nested transaction over the in-memory database.
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    /** Starts a nested transaction: the writes from here on can be rolled back. */
    public static TXHandle nested() {
        return new TXHandle();
    }
}
