// Stand-in for the host platform's plugin interface of an early warning's custom receivers
// (kd.bos.entity.earlywarn.warn.plugin).
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnCustomReceiver {

    /** The system user ids that receive the warning message. */
    List<Long> getReceiverIds(EarlyWarnContext context, DynamicObject[] dataEntities);
}
