/*
 * Serves a receipt-handling step that applies only to tasks in the DOWNLOADING state and answers
 * with every download-list detail stored under the task's id. It performs no bank call of its own:
 * match gates the request, doBiz looks up the DownloadListDetailService from the Spring context,
 * then reads the rows by the task id.
 */
package kd.ebg.receipt.banks.cbs.opa.service.receipt.download;

import java.util.List;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    public DownloadListDetailService downloadListDetailService;
    public void init(BankReceiptHandleRequest request)
    {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    /**
     * Returns true only when the request's task status id equals TaskStatus.DOWNLOADING's id. Any
     * other status is left to other handlers.
     */
    public boolean match(BankReceiptHandleRequest request)
    {
        int downloading = TaskStatus.DOWNLOADING.getId();
        if (request.getTaskStatus().intValue() != downloading)
        {
            return false;
        }

        return true;
    }

    /**
     * Rows come back unfiltered, whatever their upload flag. Because init runs first on every
     * call, the service field is always set before it is used.
     */
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request)
    {
        init(request);
        long taskId = request.getTaskId();
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(taskId);
        return BankReceiptHandleResponseEB.success(downloadListDetails);
    }

    public String getDeveloper()
    {
        return null;
    }

    public String getBizCode()
    {
        return "KD_CBS_BankReceiptDownload";
    }

    public String getBizDesc()
    {
        return "";
    }
}
