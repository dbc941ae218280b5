/*
 * Plain field holder for current media URI, duration, title and ids.
 */
package com.taobao.motou.dev.model;

public class MetaDataInfo {
    public String currentUri;
    public String mediaDuration;
    public String title;
    public String vid;
    public String showId;
}
