/*
 * Marker subtype of LocalPhoto that adds nothing; its type stays TYPE_IMAGE unless set.
 */
package com.taobao.motou.common.photo.model;

public class LocalImage extends LocalPhoto {
}
