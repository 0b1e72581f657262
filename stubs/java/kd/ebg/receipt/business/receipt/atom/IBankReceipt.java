/* Stand-in for the host framework's marker of a receipt-query class. */
package kd.ebg.receipt.business.receipt.atom;

public interface IBankReceipt {
}
