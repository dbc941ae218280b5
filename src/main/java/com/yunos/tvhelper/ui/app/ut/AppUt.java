/*
 * Reports two analytics events through the support API's ut() channel. Each event is a name plus a
 * Properties bag built from alternating key/value arguments.
 */
package com.yunos.tvhelper.ui.app.ut;

import android.net.Uri;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.PropUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

public class AppUt {
    public static void commitOpenUri(Uri uri, String source) {
        // The uri must be non-null because its string, scheme and host are all read below; source
        // is sent without a check.
        AssertEx.logic(null != uri);

        SupportApiBu.api().ut()
            .commitEvt("open_uri",
                PropUtil.get(
                    new Properties(),
                    "uri", uri.toString(),
                    "uri_scheme", uri.getScheme(),
                    "uri_host", uri.getHost(),
                    "open_source", source));
    }

    public static void commitLoadUrl(String url, String type) {
        SupportApiBu.api().ut()
            .commitEvt("load_web_url",
                PropUtil.get(
                    new Properties(),
                    "web_url", url,
                    "web_type", type));
    }
}
