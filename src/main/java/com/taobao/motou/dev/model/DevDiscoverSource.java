/*
 * Device discovery sources. isEnabled reads the DLNA_DISCOVER_SOURCES config string, which
 * defaults to "all", and enables a source when that string contains "all" or the source's
 * lower-cased name.
 */
package com.taobao.motou.dev.model;

import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;

public enum DevDiscoverSource {
    SSDP,
    SERVER,
    RECENT,
    RCS,
    ARP;

    /**
     * 是否可以使用这个方式发现目标设备
     */
    public boolean isEnabled() {
        String sources = Appcfgs.getInst().getString("DLNA_DISCOVER_SOURCES", "all").toLowerCase();
        return sources.contains("all") || sources.contains(name().toLowerCase());
    }

}
