/*
 * Common accessor for the payload that result-carrying types expose.
 */
package org.caldedex.lang;

public interface ResultData<T> {
    T getResultData();
}
