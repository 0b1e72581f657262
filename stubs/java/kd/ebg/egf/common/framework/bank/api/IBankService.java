/* Stand-in for the host framework's marker of a bank service class. */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankService {
}
