/*
 * Builds CBSMetaDataImpl the way ReceiptExample.load does and pins the values it registers. These
 * are its identity, names, transport, timeout and charset, then the eight login fields in order
 * with their types and input kinds. Last come the three business classes in order, the empty
 * front, batch and detail sequence lists, and the BankBusinessConfig property config.
 */
package kd.ebg.receipt.banks.cbs.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.cbs.opa.service.receipt.download.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.cbs.opa.service.receipt.fetch.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;

import org.junit.jupiter.api.Test;

class CBSMetaDataImplTest {

    @Test
    void registersTheChannelAsTheFrameworkLoadsIt() {
        CBSMetaDataImpl metaData = new CBSMetaDataImpl();
        // baseConfigInit comes before metaDataInit, the same order ReceiptExample.load uses.
        metaData.baseConfigInit();
        metaData.metaDataInit();

        assertEquals(Arrays.asList("CBS_OPA", "CBS", "CBS", "CBS集成版本", "CBS集成版本", "HTTP", 3, "UTF-8"),
                Arrays.asList(metaData.getBankVersionID(), metaData.getBankName(), metaData.getBankShortName(),
                        metaData.getBankVersionName(), metaData.getDescription(), metaData.getExchangeProtocol(),
                        metaData.getTimeOut(), metaData.getCharSet()));
        List<BankLoginConfig> login = metaData.getBankLoginConfig();
        assertEquals(Arrays.asList("ip", "exchangePort", "exchangeProtocol", "appId",
                        "sm2_privatery", "app_secret", "cbs_public", "sm2_decery"),
                login.stream().map(BankLoginConfig::getKey).collect(Collectors.toList()));
        // The first four fields are plain connection settings with no type. The last four are
        // pgp_config uploads: the app secret and the three SM2 key files, which
        // ReceiptExample.login reads from <key>.txt in the login folder.
        assertEquals(Arrays.asList(null, null, null, null, "pgp_config", "pgp_config", "pgp_config", "pgp_config"),
                login.stream().map(BankLoginConfig::getType).collect(Collectors.toList()));
        assertEquals(Arrays.asList("", "", "", "", "upload", "upload", "upload", "upload"),
                login.stream().map(BankLoginConfig::getInputType).collect(Collectors.toList()));
        assertTrue(metaData.getBankFrontConfig().isEmpty());
        // ReceiptExample.run walks this list in order and concatenates the details of every step
        // whose match accepts the task, so this order is also the order of its results.
        assertEquals(Arrays.asList(FileReceiptImpl.class, BankReceiptFetchListImpl.class, BankReceiptDownloadImpl.class),
                metaData.getBizImplClasses());
        assertTrue(metaData.getBatchSeqIDClasses().isEmpty());
        assertTrue(metaData.getDetailSeqIDClasses().isEmpty());
        assertTrue(metaData.getPropertyConfig() instanceof BankBusinessConfig);
    }
}
