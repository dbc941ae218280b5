/*
 * Single access point to the support services, with each accessor returning one service interface;
 * SupportApiBu.api() supplies the instance.
 */
package com.yunos.tvhelper.support.api;

public interface ISupportApi {

    SecguardPublic.ISecguard secguard();

    ConfigCenterPublic.IConfigCenter configCenter();

    UtPublic.IUt ut();

    OrangePublic.IOrange orange();

    TaidPublic.ITaid taid();

    IFirstHurlScreenUT firstHurlScreenUT();

    MtopPublic.IMtoper mtop();

    MtopPublic.ITvhSysinfo tvhSysinfo();
}
