/*
 * Variant of the pair handler that launches nothing. When the decoded text starts with the pair
 * prefix and a caller exists, it reports success with the decoded URL as the extra argument.
 * Otherwise it reports false.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

import java.net.URLDecoder;

public class QrcodeProcessor_dongleurlInfo extends BaseQrcodeProcessor {

	private String tag() {
		return LogEx.tag(this);
	}

	public QrcodeProcessor_dongleurlInfo(String qrcodeTxt) {
		super(qrcodeTxt);
	}

	@Override
	protected void onStartProcess() {
		try {
			String url = URLDecoder.decode(qrcode(), "utf-8");
			// A prefix mismatch or missing caller reports failure, as an undecodable code does.
			if (url.startsWith(DONGLE_PAIR_URL_PREFIX) && null != caller()) {
				notifyQrcodeProcessed(true, url);
			} else {
				notifyQrcodeProcessed(false);
			}
		} catch (Exception e) {
			notifyQrcodeProcessed(false);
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
