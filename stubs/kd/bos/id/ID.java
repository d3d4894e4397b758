// Stand-in for the host platform's id generator (kd.bos.id): ids from the in-memory database's sequence.
package kd.bos.id;

import host.Database;

public final class ID {

    private ID() {
    }

    public static long genLongId() {
        return Database.nextId();
    }
}
