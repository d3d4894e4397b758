// Stand-in for the host platform's show parameter of a mobile bill (kd.bos.bill).
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
