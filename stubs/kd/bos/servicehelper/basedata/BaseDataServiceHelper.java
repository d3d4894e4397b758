// Stand-in for the host platform's base data service (kd.bos.servicehelper.basedata): which rows of a base data the given orgs may use.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    /** The base data created by the orgs (their sub-orgs are not kept apart in the stand-in). */
    public static QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean includeSub) {
        return new QFilter("createorg.id", "in", orgIds);
    }
}
