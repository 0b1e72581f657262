/*
 * Fetches the bank's receipt list for one account and one transaction date while a task is
 * PROCESSING, and downloads each receipt file into a backup folder. Stored details for the task
 * that were already uploaded successfully are keyed by file name, so those files are not
 * downloaded again. The response lists one detail per receipt the bank returned. Each detail holds
 * only the file name and the receipt JSON.
 */
package kd.ebg.receipt.banks.cbs.opa.service.receipt.fetch;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.cbs.opa.service.receipt.api.ReceiptDetailImpl;
import kd.ebg.receipt.banks.cbs.opa.service.receipt.helper.KDCBSReceiptInfo;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.DownloadUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    
    public DownloadListDetailService downloadListDetailService;
    public void init(BankReceiptHandleRequest request)
    {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    /**
     * Matches only the PROCESSING status id, so this step and the DOWNLOADING-status handler never
     * claim the same task.
     */
    public boolean match(BankReceiptHandleRequest request)
    {
        int processing = TaskStatus.PROCESSING.getId();
        if (request.getTaskStatus().intValue() != processing)
        {
            return false;
        }

        return true;
    }



    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request)
    {
        init(request);
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankVersionId = request.getBankVersionId();
        long taskId = request.getTaskId();
        List<DownloadListDetail> result = new ArrayList<>(1);

        // The backup folder is derived from the bank version id, the account number and the
        // formatted transaction date, so each account-day has its own folder.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(taskId);
        // The key is the file name alone. If two successful rows share a name, the later one
        // replaces the earlier, and rows with any other upload flag are ignored.
        Map<String, DownloadListDetail> existMap = Maps.newHashMapWithExpectedSize(1);
        for (DownloadListDetail downloadListDetail : downloadListDetails) {
            if (downloadListDetail.getUploadFlag().intValue() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                existMap.put(downloadListDetail.getFileName(), downloadListDetail);
            }
        }
        ReceiptDetailImpl receiptDetail = new ReceiptDetailImpl();

        // Queries the bank through ReceiptDetailImpl. An empty list gives an empty success
        // response, and nothing is downloaded.
        List<KDCBSReceiptInfo> receiptInfoList = receiptDetail.queryReceiptList(accNo,transDate);


        for (KDCBSReceiptInfo info : receiptInfoList) {
            DownloadListDetail detail = new DownloadListDetail();
            String fileName = info.getFileName();
            String fileLink = info.getFileLink();
            detail.setFileName(fileName);
            detail.setReceiptJson(info.getJson());

            // Example: the bank lists a.pdf and b.pdf, and a.pdf already has an UPLOAD_SUCCESS
            // row. Only b.pdf is downloaded, yet the result still holds details for both files,
            // because each branch adds the detail.
            if (!existMap.containsKey(fileName)) {

                DownloadUtils.download(fileLink, fileName, bakFilePath);
                result.add(detail);
            } else {
                result.add(detail);
            }
        }

        return BankReceiptHandleResponseEB.success(result);
    }

    public String getDeveloper()
    {
        return null;
    }

    public String getBizCode()
    {
        return "KD_CBS_BankReceiptFetchList";
    }

    public String getBizDesc()
    {
        return "";
    }


}
