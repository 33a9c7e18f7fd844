package org.caldedex.lang;

/**
 * V is whatever form the page content takes; this interface fixes no format.
 */
public interface HKFView<V> {

    /**
     * 得到显示内容
     * @return 页面
     */
    V getView();
}
