/*
 * Stand-in for the maker's analytics SDK (com.ut.mini): listener of crashes its crash handler
 * catches (the app disables that handler and gives none).
 */
package com.ut.mini.crashhandler;

public interface IUTCrashCaughtListner {
}
