/* Stand-in for the host framework's own generic file-receipt service; the plug-in only registers it. */
package kd.ebg.receipt.business.receipt.query;

import kd.ebg.egf.common.framework.bank.api.IBankService;

public class FileReceiptImpl implements IBankService {
}
