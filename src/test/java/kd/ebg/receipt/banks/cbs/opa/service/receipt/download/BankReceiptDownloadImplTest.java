/*
 * Checks that for a DOWNLOADING task the registered steps return exactly the rows stored for its
 * task id, and that BankReceiptDownloadImpl turns down the same task once it is PROCESSING.
 */
package kd.ebg.receipt.banks.cbs.opa.service.receipt.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import example.ReceiptExample;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.jupiter.api.Test;

class BankReceiptDownloadImplTest {

    @Test
    void listsTheRowsStoredForADownloadingTask() throws Exception {
        DownloadListDetail first = new DownloadListDetail();
        DownloadListDetail second = new DownloadListDetail();
        // Task id 21 is not used by the other tests shown, so these two rows are all that is
        // stored for it.
        SpringContextUtil.getBean(DownloadListDetailService.class).save(21L, Arrays.asList(first, second));
        BankReceiptHandleRequest task = new BankReceiptHandleRequest();
        task.setTaskId(21L);
        task.setTaskStatus(TaskStatus.DOWNLOADING.getId());
        task.setTransDate(LocalDate.of(2026, 12, 1));

        // No account or bank version is set, yet the result must be exactly the two stored rows,
        // so no other registered step may add details for this task.
        List<DownloadListDetail> rows = ReceiptExample.run(ReceiptExample.load(), task);

        assertEquals(Arrays.asList(first, second), rows);
        task.setTaskStatus(TaskStatus.PROCESSING.getId());
        assertFalse(new BankReceiptDownloadImpl().match(task));
    }
}
