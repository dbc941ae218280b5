/*
 * Stand-in for the maker's analytics SDK (com.ut.mini): how uploads would be signed.
 */
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
}
