/*
 * Queries the CBS platform page by page for the electronic receipts of one account on one day,
 * turning each usable entry into a KDCBSReceiptInfo with a file name, download link and raw JSON.
 * queryReceiptList drives the loop: it resets paging, then calls doBiz until the last page. doBiz
 * packs a JSON body for the current page, signs it into the shared sign field, posts it (through
 * PostUtils in API mode, otherwise through the inherited path) and parses the reply. Parsing reads
 * hasNextPage and advances the page, which continues or ends the loop. Paging and signature live
 * on the instance, so one instance serves one query at a time.
 */
package kd.ebg.receipt.banks.cbs.opa.service.receipt.api;

import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.CBS_ELECTRONIC_BILL;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.CONTENT_TYPE;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.FILE_SPLIT;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.HEADER_SIGN;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.RET_CODE_SUCCESS;
import static kd.ebg.receipt.banks.cbs.opa.constant.KDCBSConstants.TARGET_CONTENT_TYPE;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.cbs.opa.service.receipt.helper.KDCBSReceiptInfo;
import kd.ebg.receipt.banks.cbs.opa.service.receipt.utils.PostUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class ReceiptDetailImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    /**
     * The page size sent with every request; the platform reports through hasNextPage whether more
     * pages follow.
     */
    public static final int PAGE_SIZE = 500;
    EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptDetailImpl.class);
    /**
     * Holds the signature of the most recently packed body. pack sets it and configFactory reads
     * it, so pack must run before the connection is configured.
     */
    private String sign = null;

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "electronic-bill";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public String pack(BankReceiptRequest bankReceiptRequest) {

        // The base class keeps the current page as a string, so it is parsed here;
        // queryReceiptList starts it at "1".
        int currentPage = Integer.parseInt(this.getCurrentPage());
        String pack = pack(bankReceiptRequest, currentPage, PAGE_SIZE);
        this.sign = PostUtils.getSignResult(pack);
        return pack;
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest bankReceiptRequest, String responseStr) {
        return BankReceiptResponseEB.success(parseResponse(responseStr, bankReceiptRequest));
    }

    public List<KDCBSReceiptInfo> parseResponse(String res, BankReceiptRequest request) {

        List<KDCBSReceiptInfo> KDCBSReceiptInfos = new ArrayList<>(1);

        JSONObject resJson = JSONObject.parseObject(res);

        String code = resJson.getString("code");
        // Any code other than "0", including a missing one, raises a ReceiptException carrying the
        // platform code and msg.
        if (!Objects.equals(code, RET_CODE_SUCCESS)) {
            throw new ReceiptException(
                    String.format(ResManager.loadKDString("调用b2eElectNoteQry接口获取到银行错误报文，银行返回码[%1$s]:%2$s",
                                    "ReceiptDetailImpl_3",
                                    "ebg-receipt-banks-cbs-opa"),
                            code,
                            resJson.getString("msg")));
        }

        JSONObject data = resJson.getJSONObject("data");

        // Paging state is updated from this reply before the entries are examined, and
        // queryReceiptList's loop depends on that update.
        this.isHasNextPage(data);

        JSONArray list = data.getJSONArray("list");

        // An empty list is raised as a ReceiptException, so a page with no entries produces an
        // exception rather than an empty result.
        if (list.size() == 0) {
            throw new ReceiptException(
                    String.format(ResManager.loadKDString("无交易记录，银行返回码[%1$s]:%2$s",
                                    "ReceiptDetailImpl_1",
                                    "ebg-receipt-banks-cbs-opa"),
                            code,
                            resJson.getString("msg")));
        }
        // Records file names already produced from this reply so that repeats get numbered
        // suffixes. The map is local to one call, so numbering restarts on each page.
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(list.size());
        for (int i = 0; i < list.size(); i++) {
            JSONObject json = list.getJSONObject(i);

            String accountNo = json.getString("accountNo");
            String date = LocalDateUtil.formatDate(request.getTransDate());

            String oppositeAccount = json.getString("oppositeAccount");

            String bankSerialNumber = json.getString("bankSerialNumber");

            String transactionAmount = json.getString("transactionAmount");
            json.put("transactionAmount", transactionAmount);
            // Entries without a bank serial number are only logged and produce no receipt.
            if (bankSerialNumber == null) {
                logger.info("调用b2eElectNoteQry接口获取到银行错误报文，交易流水号不存在");
            } else {
                String bucketFileUrl = json.getString("bucketFileUrl");


                //没有产品类型ID时，默认为e回单
                String loanType = json.getString("loanType");
                if (EBGStringUtils.isEmpty(loanType)) {
                    loanType = "e";
                }

                String electronicBillStatus = json.getString("electronicBillStatus");
                //只处理状态为1的回单
                if (Objects.equals(electronicBillStatus, "1")) {
                    KDCBSReceiptInfo info = new KDCBSReceiptInfo();
                    // Entries are kept only when the response carries a non-empty accountNo, but
                    // the file name is built from the requested account number.
                    if (!EBGStringUtils.isEmpty(accountNo)) {
                        String fileName = packFileName(request.getAccNo(),
                                date, oppositeAccount,
                                loanType, transactionAmount,
                                bankSerialNumber, countMap);

                        info.setFileName(fileName);
                        // The link is stored exactly as returned and is null when bucketFileUrl is
                        // absent.
                        info.setFileLink(bucketFileUrl);
                        info.setJson(json.toJSONString());
                        KDCBSReceiptInfos.add(info);
                    }
                }
            }
        }
        return KDCBSReceiptInfos;
    }

    /**
     * Joins accNo, date, opposite account, loan type, amount and serial with underscores, adding a
     * four-digit counter for repeats. For example, the first A_d_o_e_10.00_S stores 0 and yields
     * A_d_o_e_10.00_S.pdf. The second reads 0, stores 1 and yields A_d_o_e_10.00_S_0001.pdf, and
     * the third yields _0002. A null part is appended as the text "null".
     */
    public String packFileName(String accNo, String transDateStr, String oppositeAccount, String loanType,
                               String transactionAmount, String bankSerialNumber, Map<String, Integer> countMap) {
        StringBuilder fileName = new StringBuilder();
        fileName.append(accNo)
                .append(FILE_SPLIT);

        fileName.append(transDateStr).append(FILE_SPLIT)
                .append(oppositeAccount)
                .append(FILE_SPLIT)
                .append(loanType).append(FILE_SPLIT)
                .append(transactionAmount)
                .append(FILE_SPLIT)
                .append(bankSerialNumber);

        if (countMap.containsKey(fileName.toString())) {
            int recount = countMap.get(fileName.toString());
            countMap.put(fileName.toString(), recount + 1);
            fileName.append(FILE_SPLIT).append(String.format("%04d", recount + 1));
        } else {
            countMap.put(fileName.toString(), 0);
        }
        fileName.append(".pdf");

        return fileName.toString();
    }

    /**
     * If hasNextPage is true, lastPage is cleared and the page is incremented, so "1" becomes "2"
     * and the next pack asks for page 2. Otherwise the current page is marked as the last.
     */
    public void isHasNextPage(JSONObject data) {

        Boolean hasNextPage = data.getBoolean("hasNextPage");

        if (hasNextPage) {
            this.setLastPage(false);
            int currentPage = Integer.parseInt(this.getCurrentPage());
            this.setCurrentPage(Integer.toString((currentPage + 1)));
        } else this.setLastPage(true);

    }

    public String pack(BankReceiptRequest request, int currentPage, int pageSize) {

        String accNo = request.getAccNo();

        // Start and end date are both the transaction date, so each request covers exactly one
        // day; the account is sent as a one-element array.
        String transDate = LocalDateUtil.formatDate(request.getTransDate(), "yyyy-MM-dd");
        JSONObject body = new JSONObject();
        body.put("startDate", transDate);
        body.put("endDate", transDate);
        body.put("billStatus", "1");
        body.put("currentPage", currentPage);
        body.put("pageSize", pageSize);
        List<String> list = new ArrayList<>(1);
        list.add(accNo);
        body.put("accountNo", list);

        return body.toJSONString();
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(CBS_ELECTRONIC_BILL);
        // Sends the signature computed by the latest pack call.
        factory.setHttpHeader(HEADER_SIGN, sign);
        factory.setHttpHeader(CONTENT_TYPE, TARGET_CONTENT_TYPE);
    }


    public BankReceiptResponseEB doBiz(BankReceiptRequest request) {
        // In API mode the request skips the inherited doBiz and is posted straight to the
        // electronic-bill path. Any failure, including a ReceiptException from parsing, is logged
        // and wrapped in a new ReceiptException.
        if (PostUtils.isApi()) {
            try {
                String requestStr = pack(request);

                logger.info("获取回单明细：" + requestStr);
                String rspStr = PostUtils.PostCbs(requestStr, CBS_ELECTRONIC_BILL);
                logger.info("获取回单明细请求返回：" + rspStr);
                return parse(request, rspStr);
            } catch (Throwable e) {
                logger.error("查询回单接口异常：" + e.getMessage(), e);
                throw new ReceiptException(e);
            }
        }
        return super.doBiz(request);
    }

    public List<KDCBSReceiptInfo> queryReceiptList(String accNo, LocalDate transDate) {

        BankReceiptRequest request = BankReceiptRequest.builder()
                .accNo(accNo).transDate(transDate)
                .build();

        // Resets paging so that a reused instance starts again from the first page.
        this.setCurrentPage("1");
        this.setLastPage(false);
        List<KDCBSReceiptInfo> list = new ArrayList<>(1);
        try {
            do {
                BankReceiptResponseEB receiptResponseEB = doBiz(request);
                // In API mode this cast holds because parse wraps the list built by parseResponse.
                List<KDCBSReceiptInfo> receiptInfos = (List<KDCBSReceiptInfo>) receiptResponseEB.getData();
                list.addAll(receiptInfos);
            } while (!isLastPage());
            return list;
        } catch (
                Throwable e) {
            logger.error("----------获取回单明细出错", e);
            throw EBExceiptionUtil.serviceException(e);
        }

    }


}
