package com.youku.dlnadmc.callback;

/**
 * Only handed to the native layer; nothing in the app implements it.
 */
public interface MediaInfoCallback {
}
