/*
 * Registers the CBS_OPA receipt channel with the OPA metadata template. It fixes transport
 * settings and display names, defines the login fields an administrator fills in, and lists the
 * service classes that fetch and download receipts. Key material is declared as uploaded files and
 * regrouped under the PGP configuration type, while the application id is a separate extra login
 * field. No front-end machine settings or sequence-id creators are registered, and business
 * properties come from BankBusinessConfig.
 */
package kd.ebg.receipt.banks.cbs.opa;

import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.BANK_SHORT_NAME;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.BANK_VERSION_ID;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.cbs.opa.service.receipt.download.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.cbs.opa.service.receipt.fetch.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

public class CBSMetaDataImpl extends OPAMetaDataTemplate {

    /**
     * These are the login-config keys under which the uploaded entries and the extra appId entry
     * are stored, so code that reads those values must use the same strings.
     */
    public static final String SM2_PRIVATERY = "sm2_privatery";
    public static final String signType = "signType";
    public static final String CBS_PUBLIC = "cbs_public";
    public static final String SM2_DECERY = "sm2_decery";
    public static final String appId = "appId";
    public static final String APP_SECRET = "app_secret";

    /**
     * Transport defaults for every request of this bank version: HTTP exchange, a timeout value of
     * 3 and UTF-8 bodies.
     */
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }


    public void metaDataInit() {
        setBankName("CBS");
        setBankVersionID(BANK_VERSION_ID);
        setBankShortName(BANK_SHORT_NAME);
        setBankVersionName(ResManager.loadKDString("CBS集成版本", "CBSMetaDataImpl_2", "ebg-receipt-banks-cbs-opa"));
        setDescription(ResManager.loadKDString("CBS集成版本", "CBSMetaDataImpl_2", "ebg-receipt-banks-cbs-opa"));
        // The key-names list holds a single empty string rather than being empty.
        setKeyNames(Lists.newArrayList(""));
    }

    /**
     * Builds four uploaded entries in this order: signing private key, platform application
     * secret, platform public key and decryption private key. Each has an empty default and the
     * "upload" input kind, plus a localized description of its use.
     */
    private List<BankLoginConfig> getBankPGPConfig() {
        BankLoginConfig caPri = BankLoginConfigUtil.getMlBankLoginConfig(SM2_PRIVATERY,
                new MultiLangEnumBridge("企业SM签名私钥", "CBSMetaDataImpl_3", "ebg-receipt-banks-cbs-opa"), "",
                false, false, "upload");
        caPri.setMlDesc(new MultiLangEnumBridge("常用.txt格式,签名使用", "CBSMetaDataImpl_4", "ebg-receipt-banks-cbs-opa"));

        BankLoginConfig CBSpUB = BankLoginConfigUtil.getMlBankLoginConfig(CBS_PUBLIC,
                new MultiLangEnumBridge("财资管理云公钥(平台公钥)", "CBSMetaDataImpl_17", "ebg-receipt-banks-cbs-opa"), "",
                false, false, "upload");
        CBSpUB.setMlDesc(new MultiLangEnumBridge("常用.txt格式，加密使用", "CBSMetaDataImpl_18", "ebg-receipt-banks-cbs-opa"));

        BankLoginConfig deceryPri = BankLoginConfigUtil.getMlBankLoginConfig(SM2_DECERY,
                new MultiLangEnumBridge("企业SM解密私钥", "CBSMetaDataImpl_16", "ebg-receipt-banks-cbs-opa"),
                "", false, false, "upload");
        deceryPri.setMlDesc(new MultiLangEnumBridge("常用.txt格式，解密使用", "CBSMetaDataImpl_20", "ebg-receipt-banks-cbs-opa"));

        BankLoginConfig login = BankLoginConfigUtil.getMlBankLoginConfig(APP_SECRET,
                new MultiLangEnumBridge("平台应用秘钥", "CBSMetaDataImpl_19", "ebg-receipt-banks-cbs-opa"),
                "", false, false, "upload");
        login.setMlDesc(new MultiLangEnumBridge("常用.txt格式，登录使用", "CBSMetaDataImpl_15", "ebg-receipt-banks-cbs-opa"));

        return Lists.newArrayList(caPri, login,CBSpUB, deceryPri);


    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Unlike the uploaded key files, the appId entry uses an empty resource key and module for
        // its name and has no input kind.
        BankLoginConfig appid = BankLoginConfigUtil.getMlBankLoginConfig(CBSMetaDataImpl.appId,
                new MultiLangEnumBridge("APPID", "", ""),
                "", false, false, "");
        appid.setMlDesc(new MultiLangEnumBridge("财资云颁发的应用Id", "CBSMetaDataImpl_12", "ebg-receipt-banks-cbs-opa"));
        return Lists.newArrayList(appid);
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        // Drops every PGP_CONFIG entry supplied by the template, so only this bank's key files
        // remain under that type. Other inherited entries keep their original order.
        loginConfigs = loginConfigs.stream().filter((l) -> !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType())).collect(Collectors.toList());

        // Fresh entries are built on every call, tagged PGP_CONFIG and appended after the
        // inherited entries that were kept.
        List<BankLoginConfig> configs = this.getBankPGPConfig().stream().map(b -> {
            b.setType(MetaDataConfigType.PGP_CONFIG.getName());
            return b;
        }).collect(Collectors.toList());

        loginConfigs.addAll(configs);
        return loginConfigs;
    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Returns an empty list, so this version declares no front-end machine settings.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The services the framework uses for this version: generic file-receipt handling plus the
        // CBS fetch-list and download implementations.
        return Lists.newArrayList(
                FileReceiptImpl.class
                , BankReceiptFetchListImpl.class
                , BankReceiptDownloadImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new config object on each call, but its cloud-type item is static, so all
        // instances see the same value.
        return new BankBusinessConfig();
    }


}
