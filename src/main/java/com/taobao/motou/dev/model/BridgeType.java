/*
 * Two-value tag; screenshot results check it through isTripleWay.
 */
package com.taobao.motou.dev.model;

public enum BridgeType {

    TRIPLEWAY,

    SINGLEWAY

}
