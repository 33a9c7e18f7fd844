package org.caldedex.lang;

public interface IdResultData<T> extends IdIndex, ResultData<T> {

    /**
     * 根据key值 取得匹配的第一个 IdResultData
     * @param key key
     * @param beans beans
     * @return bean
     */
    static IdResultData<?> getFirst(String key, IdResultData<?>... beans) {
        // Null or empty beans, or a null key, yield null. A null key therefore never matches.
        if ((beans == null) || (beans.length == 0)|| (key == null)) return null;
        for (IdResultData<?> bean : beans) {
            // The first bean with an equal ID wins when IDs repeat. Every element must be
            // non-null, or getId throws NullPointerException.
            if (key.equals(bean.getId())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 新建单例值
     * @param key id
     * @param value 值
     * @param <V> 类型
     * @return 结果
     */
    static <V> IdResultData<V> create(final String key, final V value) {
        // Key and value are captured once; there is no setter, so the pair is fixed.
        return new IdResultData<V>() {
            @Override
            public String getId() {
                return key;
            }

            @Override
            public V getResultData() {
                return value;
            }
        };
    }
}
