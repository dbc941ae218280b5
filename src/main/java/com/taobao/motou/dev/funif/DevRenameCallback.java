/*
 * Callback interface that reports the new device name after a rename.
 */
package com.taobao.motou.dev.funif;

public interface DevRenameCallback {
    void onRename(String newDevName);
}
