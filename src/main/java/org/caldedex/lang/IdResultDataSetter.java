/*
 * Builds a mutable id/value holder whose value starts at a given default and can later be replaced
 * through an untyped setter.
 */
package org.caldedex.lang;

public interface IdResultDataSetter<T> extends IdResultData<T> {
    void setResultData(Object resultData);

    /**
     * 新建 默认
     * @param defaultValue 默认值
     * @param id id
     * @param <R> 类型
     * @return 实例
     */
    static <R> IdResultDataSetter<R> newInstance(final String id,final R defaultValue) {
        IdResultDataSetter<R> instance = (new IdResultDataSetter<R>() {
            private R resultData = defaultValue;
            @Override
            public String getId() {
                return id;
            }

            @Override
            public R getResultData() {
                return resultData;
            }

            @Override
            public void setResultData(Object resultData) {
                // R is erased at run time, so this cast performs no check; the object is stored
                // exactly as passed in.
                this.resultData = (R) resultData;
            }
        });
        return instance;
    }

}
