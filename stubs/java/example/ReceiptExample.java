/*
 * The example: plays the host framework's part for one run of the CBS_OPA plug-in. It loads the
 * metadata and prints what it registers, sets the current bank login from a login folder
 * (login.properties and the uploaded key files, named <login field key>.txt), runs the registered
 * steps that match a PROCESSING task for the account and date given, stores their details for the
 * task, then runs those that match the DOWNLOADING task.
 * Usage: ReceiptExample <login folder> <account> <yyyy-MM-dd>
 */
package example;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.receipt.banks.cbs.opa.CBSMetaDataImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.CertInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.repository.UserCertRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class ReceiptExample {

    public static void main(String[] args) throws Exception {
        CBSMetaDataImpl metaData = load();
        System.out.println("bank version: " + metaData.getBankVersionID() + " " + metaData.getBankVersionName()
                + ", " + metaData.getExchangeProtocol() + ", " + metaData.getCharSet());
        for (BankLoginConfig config : metaData.getBankLoginConfig()) {
            System.out.println("login field: " + config.getKey() + (config.getType() == null ? "" : " (" + config.getType() + ")"));
        }
        for (PropertyConfigItem item : metaData.getPropertyConfig().getAllPropertyConfigItems()) {
            System.out.println("property: " + item.getKey() + " = " + item.getCurrentValue());
        }
        for (Class<? extends IBankService> type : metaData.getBizImplClasses()) {
            System.out.println("service: " + type.getName());
        }

        login(metaData, Paths.get(args[0]), "example-login");
        BankReceiptHandleRequest task = new BankReceiptHandleRequest();
        task.setTaskId(1L);
        task.setTaskStatus(TaskStatus.PROCESSING.getId());
        task.setAccNo(args[1]);
        task.setTransDate(LocalDate.parse(args[2]));
        task.setBankVersionId(metaData.getBankVersionID());
        for (DownloadListDetail detail : runAndStore(metaData, task)) {
            System.out.println("fetched: " + detail.getFileName() + " " + detail.getReceiptJson());
        }
        task.setTaskStatus(TaskStatus.DOWNLOADING.getId());
        for (DownloadListDetail detail : run(metaData, task)) {
            System.out.println("stored: " + detail.getFileName() + " upload flag " + detail.getUploadFlag());
        }
    }

    public static CBSMetaDataImpl load() {
        CBSMetaDataImpl metaData = new CBSMetaDataImpl();
        metaData.baseConfigInit();
        metaData.metaDataInit();
        EBContext.getContext().setCharsetName(metaData.getCharSet());
        return metaData;
    }

    /**
     * Makes the bank login of the folder current and uploads the files its PGP_CONFIG fields name.
     */
    public static void login(CBSMetaDataImpl metaData, Path folder, String bankLoginID) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(folder.resolve("login.properties"), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        RequestContext context = new RequestContext();
        context.setBankLoginID(bankLoginID);
        context.setCustomId("example-customer");
        settings.stringPropertyNames().forEach(name -> context.getBankParameters().put(name, settings.getProperty(name)));
        RequestContextUtils.setRequestContext(context);
        for (BankLoginConfig config : metaData.getBankLoginConfig()) {
            if (MetaDataConfigType.PGP_CONFIG.getName().equals(config.getType())) {
                SpringContextUtil.getBean(UserCertRepository.class).save(new CertInfo(config.getKey(), bankLoginID,
                        context.getCustomId(), Files.readAllBytes(folder.resolve(config.getKey() + ".txt"))));
            }
        }
    }

    /**
     * Runs the task through the registered steps whose match accepts it, and stores the details
     * they return for the task, not yet uploaded.
     */
    public static List<DownloadListDetail> runAndStore(CBSMetaDataImpl metaData, BankReceiptHandleRequest task)
            throws ReflectiveOperationException {
        List<DownloadListDetail> details = run(metaData, task);
        details.forEach(detail -> detail.setUploadFlag(UploadStatusEnum.NOT_UPLOAD.getId()));
        SpringContextUtil.getBean(DownloadListDetailService.class).save(task.getTaskId(), details);
        return details;
    }

    @SuppressWarnings("unchecked")
    public static List<DownloadListDetail> run(CBSMetaDataImpl metaData, BankReceiptHandleRequest task)
            throws ReflectiveOperationException {
        List<DownloadListDetail> details = new ArrayList<>();
        for (Class<? extends IBankService> type : metaData.getBizImplClasses()) {
            if (IBankReceiptHandle.class.isAssignableFrom(type)) {
                IBankReceiptHandle step = (IBankReceiptHandle) type.getDeclaredConstructor().newInstance();
                if (step.match(task)) {
                    details.addAll((List<DownloadListDetail>) step.doBiz(task).getData());
                }
            }
        }
        return details;
    }
}
