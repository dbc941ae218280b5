/*
 * Handles any text that parses as a URI with a scheme. http and https links go to the external
 * browser through UiApiBu. Other schemes are sent as an ACTION_VIEW intent for another app.
 * Success is reported in every case, including when nothing could open the link.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

public class QrcodeProcessor_url extends BaseQrcodeProcessor
{
    private String tag()
    {
        return LogEx.tag(this);
    }

    public static boolean isRecognized(String qrcodeTxt)
    {
        Uri uri = Uri.parse(qrcodeTxt);
        // Example: "abc" has no scheme and is not recognized, while "mailto:x" is.
        boolean ok = (null != uri)
            && StrUtil.isValidStr(uri.getScheme());
        return ok;
    }

    public QrcodeProcessor_url(String qrcodeTxt)
    {
        super(qrcodeTxt);
    }

    @Override
    protected void onStartProcess()
    {
        Uri uri = Uri.parse(qrcode());

        // https, http, we'll process it myself
        if (uri.getScheme().equalsIgnoreCase("https")
            || uri.getScheme().equalsIgnoreCase("http"))
        {
            UiApiBu.trunk().openExtBrowser(caller(), qrcode());
        }
        else // let other app to process
        {
            try
            {
                // With no caller nothing is opened, yet success is still reported below.
                if (null != caller())
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                    caller().startActivity(intent);
                }
            }
            catch (ActivityNotFoundException e)
            {
                // A scheme that no app handles is only logged, and the result stays true.
                LogEx.e(tag(), "ActivityNotFoundException: " + e.toString());
            }
        }

        notifyQrcodeProcessed(true);
    }

    @Override
    protected void onCancelProcess()
    {

    }

    @Override
    protected void onFinish()
    {

    }
}
