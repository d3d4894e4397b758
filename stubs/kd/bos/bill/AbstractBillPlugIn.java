// Stand-in for the host platform's base class of bill plugins (kd.bos.bill).
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
