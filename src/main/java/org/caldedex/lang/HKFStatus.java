package org.caldedex.lang;

import java.util.Comparator;

/**
 * 带状态的对象
 */
public interface HKFStatus {
    /**
     * 按状态从小到大排序
     */
    Comparator<HKFStatus> STATUS_COMPARATOR = Comparator.comparingInt(HKFStatus::getStatus);

    /**
     * 得到状态
     * @return 状态
     */
    int getStatus();
}
