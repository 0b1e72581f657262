/*
 * Runs the fetch step end to end against a CbsServer on loopback HTTP, with fresh SM2 keys and 503
 * generated bills. startPlatform writes the platform's data and key halves once. Then each test
 * writes its own login folder through login(), which makes that login current, and runs a
 * PROCESSING task through ReceiptExample. The server keeps the platform private key and the
 * enterprise's two public keys, while each login folder keeps the matching other halves, so
 * encryption, signing and reply decryption only line up when the right files are uploaded. The
 * server, keys and metadata are static and shared by all tests.
 */
package kd.ebg.receipt.banks.cbs.opa.service.receipt.fetch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cbs.CbsServer;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import example.ReceiptExample;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.receipt.banks.cbs.opa.CBSMetaDataImpl;
import kd.ebg.receipt.banks.cbs.opa.service.receipt.login.TokenUtil;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The fetch step against the CBS platform stand-in, run on a free loopback port with data made here:
 * 501 receipts of one account on one day, more than one page of 500.
 */
class BankReceiptFetchListImplTest {

    private static final String ACCOUNT = "6222000011112222";
    private static final LocalDate DAY = LocalDate.of(2026, 12, 1);
    /**
     * Must equal appSecret in platform.properties; the wrong-secret case sends a different value
     * to get the token refused.
     */
    private static final String SECRET = "test-secret";

    @TempDir
    static Path dir;
    private static CbsServer server;
    private static String[] platformKey;
    private static String[] signKey;
    private static String[] encryptKey;
    private static CBSMetaDataImpl metaData;

    @BeforeAll
    static void startPlatform() throws IOException {
        // Three separate key pairs. The server keeps platformKey's private half to decrypt request
        // bodies. signKey's public half checks signatures made with sm2_privatery. encryptKey's
        // public half encrypts the replies that sm2_decery decrypts.
        platformKey = keyPair();
        signKey = keyPair();
        encryptKey = keyPair();
        Path data = Files.createDirectories(dir.resolve("cbs/files"));
        // A two-second token lifetime lets the expiry test sleep past a token within one run.
        write(dir.resolve("cbs/platform.properties"), "appId=APP\nappSecret=" + SECRET + "\ntokenSeconds=2\n"
                + "platformPrivateKey=" + platformKey[0] + "\nsignPublicKey=" + signKey[1]
                + "\nencryptPublicKey=" + encryptKey[1] + "\n");
        JSONArray bills = new JSONArray();
        // Of the 503 bills, indices 0 to 500 match a query for ACCOUNT on DAY, giving 501 bills.
        // Bill 501 fails the status filter and bill 502 the date filter.
        for (int i = 0; i < 503; i++) {
            JSONObject bill = new JSONObject();
            bill.put("accountNo", ACCOUNT);
            bill.put("oppositeAccount", "OPP");
            // bill 1 repeats bill 0; bill 501 is not status 1, bill 502 is of the next day
            bill.put("bankSerialNumber", "S" + (i == 1 ? 0 : i));
            bill.put("transactionAmount", "10.00");
            bill.put("electronicBillStatus", i == 501 ? "0" : "1");
            bill.put("transactionDate", (i == 502 ? DAY.plusDays(1) : DAY).toString());
            // Each bill has its own file holding "receipt i", so the byte comparisons below show
            // which file ended up under which name.
            bill.put("file", "f" + i + ".pdf");
            bill.put("remark", "代发工资 " + i);
            bills.add(bill);
            write(data.resolve("f" + i + ".pdf"), "receipt " + i);
        }
        write(dir.resolve("cbs/bills.json"), bills.toJSONString());
        // Port 0 lets the server take any free port; login() reads it back through getPort.
        server = new CbsServer(dir.resolve("cbs"), 0);
        // The fetch step is expected to save downloaded files under this folder, which the first
        // test inspects per bank version, account and day.
        System.setProperty("receipt.bak.dir", dir.resolve("bak").toString());
        metaData = ReceiptExample.load();
    }

    @AfterAll
    static void stopPlatform() {
        server.stop();
    }

    @Test
    void fetchesEveryPageAndDownloadsOnlyNewReceipts() throws Exception {
        login("fetch", SECRET, signKey[0]);
        // Bill 2's file name is stored as already uploaded for task 11 before the run. The step
        // must still list it but not download it again.
        String uploaded = name(2);
        DownloadListDetail done = new DownloadListDetail();
        done.setFileName(uploaded);
        done.setUploadFlag(UploadStatusEnum.UPLOAD_SUCCESS.getId());
        SpringContextUtil.getBean(DownloadListDetailService.class).save(11L, Arrays.asList(done));

        List<DownloadListDetail> details = ReceiptExample.run(metaData, task(11L, DAY));
        List<String> names = details.stream().map(DownloadListDetail::getFileName).collect(Collectors.toList());

        // All 501 matching bills are listed, the uploaded one included.
        assertEquals(501, names.size());
        assertEquals(name(0), names.get(0));
        // Bills 0 and 1 share serial S0 and so build the same name. The second gets _0001 before
        // the extension instead of overwriting the first: ..._S0.pdf and ..._S0_0001.pdf.
        assertEquals(name(0).replace(".pdf", "_0001.pdf"), names.get(1));
        assertTrue(names.contains(uploaded));
        assertTrue(names.contains(name(500)));
        // 500 files, not 501, because bill 2 is listed but not downloaded, and its file must be
        // missing.
        Path bak = dir.resolve("bak/CBS_OPA/" + ACCOUNT + "/20261201");
        assertFalse(Files.exists(bak.resolve(uploaded)));
        assertEquals(500, bak.toFile().list().length);
        // names.get(1) is bill 1's renamed file, so its bytes must be f1.pdf's and not f0.pdf's.
        assertArrayEquals(Files.readAllBytes(dir.resolve("cbs/files/f1.pdf")),
                Files.readAllBytes(bak.resolve(names.get(1))));
        // Bill 500 is the last matching bill, so its file shows that the fetch went past the first
        // page.
        assertArrayEquals(Files.readAllBytes(dir.resolve("cbs/files/f500.pdf")),
                Files.readAllBytes(bak.resolve(name(500))));
        // Details keep bill order, and the receipt JSON carries the bill's own fields such as
        // remark, so index 500 must hold bill 500.
        assertEquals("代发工资 500", JSONObject.parseObject(details.get(500).getReceiptJson()).getString("remark"));
    }

    @Test
    void sendsTheTokenThatTheRefreshIssued() throws Exception {
        login("refresh", SECRET, signKey[0]);
        TokenUtil tokenUtil = TokenUtil.getLoginAndOut();
        // The token used for queries must be the one TokenUtil stored from its refresh call.
        String sent = tokenUtil.loginSessionId4Query();
        assertEquals(tokenUtil.getNewLoginSession(), sent);
    }

    @Test
    void logsInAgainWhenTheHeldTokenHasExpired() throws Exception {
        login("expiry", SECRET, signKey[0]);
        // The day after DAY holds only bill 502, so one detail comes back. run does not store
        // details, so the second run with the same task id is not affected by the first.
        assertEquals(1, ReceiptExample.run(metaData, task(12L, DAY.plusDays(1))).size());
        // 2.5 seconds outlasts the 2-second token lifetime, and the server refuses both refresh
        // and query with an expired token, so the second run succeeds only if a new token is
        // obtained.
        Thread.sleep(2500);
        assertEquals(1, ReceiptExample.run(metaData, task(12L, DAY.plusDays(1))).size());
    }

    @Test
    void carriesThePlatformsRefusalsIntoTheError() throws Exception {
        // Each case writes its own login id and folder, so its key files are stored apart from the
        // other cases'. A wrong secret makes the token call fail with the platform's message
        // somewhere in the error chain.
        login("wrong-secret", "not-the-secret", signKey[0]);
        assertTrue(failure(task(13L, DAY)).contains("invalid appId or appSecret"));

        // A fresh key pair signs requests that signKey's public half cannot verify, so the query
        // is refused with code AE0005, which the error must show in brackets.
        login("wrong-sign-key", SECRET, keyPair()[0]);
        assertTrue(failure(task(14L, DAY)).contains("[AE0005]"));

        // The day before DAY has no bills, and the step must fail with this text rather than
        // return an empty list.
        login("empty-day", SECRET, signKey[0]);
        assertTrue(failure(task(15L, DAY.minusDays(1))).contains("无交易记录"));
    }

    private static String failure(BankReceiptHandleRequest task) {
        Throwable error = assertThrows(RuntimeException.class, () -> ReceiptExample.run(metaData, task));
        StringBuilder messages = new StringBuilder();
        // Walks the cause chain, one message per line, since the platform's text may sit in a
        // wrapped cause rather than the top exception.
        for (; error != null; error = error.getCause()) {
            messages.append(error.getMessage()).append('\n');
        }
        return messages.toString();
    }

    /**
     * Expected file name of a bill whose serial is S<bill>, which holds for every index except
     * bill 1, whose serial is S0.
     */
    private static String name(int bill) {
        return ACCOUNT + "_20261201_OPP_e_10.00_S" + bill + ".pdf";
    }

    /**
     * PROCESSING is the status the fetch step is run with; transDate picks the day queried.
     */
    private static BankReceiptHandleRequest task(long taskId, LocalDate day) {
        BankReceiptHandleRequest task = new BankReceiptHandleRequest();
        task.setTaskId(taskId);
        task.setTaskStatus(TaskStatus.PROCESSING.getId());
        task.setAccNo(ACCOUNT);
        task.setTransDate(day);
        task.setBankVersionId("CBS_OPA");
        return task;
    }

    /**
     * Writes a login folder with connection settings and the four key files named after the
     * pgp_config login fields. It then makes that login current through ReceiptExample.login,
     * which uploads those files under bankLoginID.
     */
    private static void login(String bankLoginID, String appSecret, String signPrivateKey) throws IOException {
        Path folder = Files.createDirectories(dir.resolve(bankLoginID));
        write(folder.resolve("login.properties"), "ip=127.0.0.1\nexchangePort=" + server.getPort()
                + "\nexchangeProtocol=http\nappId=APP\n");
        write(folder.resolve("app_secret.txt"), appSecret);
        // SM2Util trims key text before parsing, so the trailing newline does no harm.
        write(folder.resolve("sm2_privatery.txt"), signPrivateKey + "\n");
        write(folder.resolve("cbs_public.txt"), platformKey[1] + "\n");
        write(folder.resolve("sm2_decery.txt"), encryptKey[0] + "\n");
        ReceiptExample.login(metaData, folder, bankLoginID);
    }

    /** A new SM2 key pair as the text of its key files: private key hex, public key hex. */
    private static String[] keyPair() {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(
                new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN()), new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        // %064x pads the private scalar to 64 hex digits, and getEncoded(false) gives the
        // uncompressed 04‖X‖Y point as 130 hex digits. These are the forms SM2Util and the server
        // parse.
        return new String[]{String.format("%064x", ((ECPrivateKeyParameters) pair.getPrivate()).getD()),
                Hex.toHexString(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false))};
    }

    private static void write(Path file, String text) throws IOException {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
