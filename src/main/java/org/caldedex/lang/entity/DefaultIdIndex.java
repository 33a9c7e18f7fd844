/*
 * Immutable holder of an id whose equality and hash depend only on that id. It therefore equals
 * any IdIndex that carries the same id.
 */
package org.caldedex.lang.entity;

import java.util.Objects;

import org.caldedex.lang.IdIndex;

/**
 * 只有id的 {@link IdIndex}, 与任何相同id的 {@link IdIndex} 相等
 */
public class DefaultIdIndex implements IdIndex {

    private final String id;

    public DefaultIdIndex(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // Objects.equals also treats two null ids as equal.
        return obj instanceof IdIndex && Objects.equals(id, ((IdIndex) obj).getId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
