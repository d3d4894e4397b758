// Stand-in for the host platform's context of an early-warning run (kd.bos.entity.earlywarn): the
// warn rows of the run, the same row objects on every call.
package kd.bos.entity.earlywarn;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class EarlyWarnContext {

    private final List<DynamicObject> warnDataList;

    public EarlyWarnContext(List<DynamicObject> warnDataList) {
        this.warnDataList = warnDataList;
    }

    public List<DynamicObject> getWarnDataList() {
        return warnDataList;
    }
}
