package org.caldedex.lang;

/**
 * 以ID为索引的存储容器
 */
public interface IdGetter<T> {
    /**
     * 将会覆盖相同的ID内容,注意
     * @param id id
     * @param child value
     */
    void put(String id, T child);

    /**
     * 根据ID选择
     * @param id id
     * @return 被选择
     */
    T getById(String id);

    /**
     * 得到当前已存储的ID
     * @return id列表
     */
    String[] getKeys();

    /**
     * Stored values only, without their IDs.
     */
    Object[] getMembers();

    /**
     * Typed form of getMembers; the argument supplies the array's runtime type.
     */
    T[] getMembers(T[] t);
}
