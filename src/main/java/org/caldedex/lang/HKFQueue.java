/*
 * A minimal queue contract: append at the tail, addFirst at the head, read the head with getFirst,
 * iterate, and remove a given element.
 */
package org.caldedex.lang;

import java.util.Iterator;

/**
 * simple queue with <code>append(E)</code>,<code>addFirst(E)</code>,<code>iterator()</code>,<code>getFirst()</code>,<code>
 * remove(E)</code>.
 */
public interface HKFQueue<E> {

	boolean append(E element);

	boolean addFirst(E e);

	Iterator<E> iterator();

	E getFirst();

	boolean remove(E handler);

}
