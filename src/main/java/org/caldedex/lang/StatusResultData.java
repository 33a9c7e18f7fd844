/*
 * Pairs a payload with an integer status; newInstance returns a read-only pair that captures both
 * values at creation.
 */
package org.caldedex.lang;

public interface StatusResultData<T> extends ResultData<T>,HKFStatus {

    /**
     * 得到状态
     * @return 状态
     */
    @Override
    int getStatus();



    /**
     * Neither the status nor the payload can change after creation.
     */
    static <R> StatusResultData<R> newInstance(final int status, final R resultData) {
        return (new StatusResultData<R>() {
            @Override
            public R getResultData() {
                return resultData;
            }

            @Override
            public int getStatus() {
                return status;
            }
        });
    }

}
