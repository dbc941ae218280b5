/*
 * Checked exception that carries nothing but the message string passed to its constructor.
 */
package com.taobao.motou.common.result;

public class SearchException extends Exception {
    public SearchException(String message) {
        super(message);
    }
}
