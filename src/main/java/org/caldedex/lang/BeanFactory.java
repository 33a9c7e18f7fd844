package org.caldedex.lang;

/**
 * simple factory to finder object
 */
public interface BeanFactory<T> {

    /**
     * @param name the object name or id.
     * @return the object which could be define as you need or specify
     * */
    T getObject(String name);

}
