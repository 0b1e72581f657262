/* Stand-in for the host framework's download-list store: rows kept in memory per task id. */
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class DownloadListDetailService {

    private final Map<Long, List<DownloadListDetail>> rows = new ConcurrentHashMap<>();

    public void save(long taskId, List<DownloadListDetail> details) {
        rows.put(taskId, new ArrayList<>(details));
    }

    public List<DownloadListDetail> selectByRefId(long taskId) {
        return new ArrayList<>(rows.getOrDefault(taskId, new ArrayList<>()));
    }
}
