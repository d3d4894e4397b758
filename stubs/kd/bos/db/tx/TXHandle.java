// Stand-in for the host platform's transaction handle (kd.bos.db.tx): on close a transaction marked for rollback undoes its writes.
package kd.bos.db.tx;

import host.Database;
import host.Transcript;

public class TXHandle {

    private final int mark = Database.mark();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public void close() {
        if (rollback) {
            Database.rollback(mark);
            Transcript.add(null, "transaction rolled back");
        }
    }
}
