package org.caldedex.lang;

/**
 * Anything that can be looked up by a string ID. IdResultData and TableViewBean build on it.
 */
public interface IdIndex {
    /**
     * 得到参照完整的id
     * @return id
     */
    String getId();
}
