/*
 * Starts pairing from a URL-encoded pair URL. The URL is decoded, its query values are read, and
 * an intent with those values as extras is started from the caller. Success is reported once the
 * activity starts. A failed check reports false with "showPairDlg", and any exception reports
 * plain false.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.motou.share.util.DebugUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

import java.net.URLDecoder;

public class QrcodeProcessor_dongleurl extends BaseQrcodeProcessor {

	private String tag() {
		return LogEx.tag(this);
	}

	public QrcodeProcessor_dongleurl(String qrcodeTxt) {
		super(qrcodeTxt);
	}

	@Override
	protected void onStartProcess() {
		boolean ok = false;
		// The one-pass loop lets each failed check break out to the "showPairDlg" report. An
		// exception skips that and returns after a plain false.
		do {
			try {
				String url = URLDecoder.decode(qrcode(), "utf-8");
				// Checked again because forceDongle can route any text here.
				if (!(url.startsWith(DONGLE_PAIR_URL_PREFIX))) {
					break;
				}

				if (null == caller()) {
					break;
				}

				// query: a = device name, b = display name, c = mac, rn = rename flag
				Uri uri = Uri.parse(url);
				String deviceName = uri.getQueryParameter("a");
				if (TextUtils.isEmpty(deviceName)) {
					break;
				}
				String displayName = uri.getQueryParameter("b");
				String mac = uri.getQueryParameter("c");
				String rename = uri.getQueryParameter("rn");

				// The action name gets a suffix from DebugUtils.getSchemeSuffix.
				Intent intent = new Intent("com.yunos.intent.action.QUICK_MOTOU_PAIR" + DebugUtils.getSchemeSuffix());
				intent.putExtra("deviceName", deviceName);
				// Only the exact value "1" sets rename; a missing or other value gives false.
				intent.putExtra("rename", "1".equals(rename));
				intent.putExtra("displayName", displayName);
				intent.putExtra("mac", mac);
				caller().startActivity(intent);
				ok = true;
			} catch (Exception e) {
				notifyQrcodeProcessed(false);
				return;
			}
		} while (false);

		if (ok) {
			notifyQrcodeProcessed(true);
		} else {
			notifyQrcodeProcessed(false, "showPairDlg");
		}
	}

	public static final String DONGLE_PAIR_URL_PREFIX = "https://motou.youku.com/?";

	@Override
	protected void onCancelProcess() {

	}

	@Override
	protected void onFinish() {

	}
}
