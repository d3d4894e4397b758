// Stand-in for the host platform's status of a bill form (kd.bos.bill).
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT
}
