/* Stand-in for the host framework's detail sequence-id creator type. */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankDetailSeqIDCreator {
}
