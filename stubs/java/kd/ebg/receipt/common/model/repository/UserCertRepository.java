/* Stand-in for the host framework's store of uploaded files, kept in memory by config key, bank login and customer. */
package kd.ebg.receipt.common.model.repository;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.receipt.common.model.CertInfo;

public class UserCertRepository {

    private final Map<List<String>, CertInfo> certs = new ConcurrentHashMap<>();

    public void save(CertInfo cert) {
        certs.put(Arrays.asList(cert.getBankConfigID(), cert.getBankLoginID(), cert.getCustomID()), cert);
    }

    public CertInfo findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(String bankConfigID, String bankLoginID,
                                                                           String customID) {
        return certs.get(Arrays.asList(bankConfigID, bankLoginID, customID));
    }
}
