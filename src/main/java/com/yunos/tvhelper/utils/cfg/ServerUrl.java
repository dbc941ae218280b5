/*
 * Empty public class with no fields, methods or constructors declared.
 */
package com.yunos.tvhelper.utils.cfg;

public class ServerUrl {
}
