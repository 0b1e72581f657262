/* Stand-in for the host framework's receipt-task step response. */
package kd.ebg.receipt.business.receipt.bank.task;

public class BankReceiptHandleResponseEB {

    private Object data;

    public static BankReceiptHandleResponseEB success(Object data) {
        BankReceiptHandleResponseEB response = new BankReceiptHandleResponseEB();
        response.data = data;
        return response;
    }

    public Object getData() {
        return data;
    }
}
