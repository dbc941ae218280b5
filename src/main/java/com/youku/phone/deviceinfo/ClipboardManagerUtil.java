/*
 * Reads the text of the first item of the primary clip. It returns an empty string when there is
 * no clipboard service, no clip or no text.
 */
package com.youku.phone.deviceinfo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Clipboard info class
 */
public class ClipboardManagerUtil {

    /**
     * Taken from the application context on the first call that has a non-null context, then
     * reused; contexts passed in later calls are ignored.
     */
    private static ClipboardManager clipboardManager;

    /**
     * get primary clip of clip manager
     *
     * @param context current context
     * @return primary clip data
     */
    public static String getPrimaryClip(final Context context) {
        Utils.Trace("getPrimaryClip");
        String outputText = "";
        if (clipboardManager == null && context != null) {
            clipboardManager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        }

        ClipData clipData = null;
        if (clipboardManager != null) {
            clipData = clipboardManager.getPrimaryClip();
        }

        if (clipData != null) {
            // Only the first item is read; any further items are ignored.
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null && !TextUtils.isEmpty(item.getText())) {
                outputText = item.getText().toString();
            }
        }

        return outputText;
    }


}
