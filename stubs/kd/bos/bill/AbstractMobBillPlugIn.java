// Stand-in for the host platform's base class of mobile bill plugins (kd.bos.bill).
package kd.bos.bill;

public abstract class AbstractMobBillPlugIn extends AbstractBillPlugIn {
}
