package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

import java.net.URLDecoder;

public class QrcodeProcessorMgr
{
    /**
     * A private code is this prefix, a non-empty key, a '/', then a non-empty Base64 payload.
     */
    private static final String PRIV_QRCODE_PREFIX = "tvhelper://";

    /**
     * Same text as the prefix constant in both dongle processors, which check the decoded URL
     * again.
     */
    private static final String DONGLE_PAIR_URL_PREFIX = "https://motou.youku.com/?";

    /**
     * Set by createInst and cleared by freeInstIf.
     */
    private static QrcodeProcessorMgr mInst;

    private String tag()
    {
        return LogEx.tag(this);
    }

    public static void createInst()
    {
        // Asserts that no instance exists yet, so a second direct call trips it; getInst only
        // calls this while the field is null.
        AssertEx.logic(null == mInst);
        mInst = new QrcodeProcessorMgr();
    }

    public static void freeInstIf()
    {
        if (QrcodeProcessorMgr.mInst != null)
        {
            // The field is cleared before closeObj runs, so haveInst already reports false while
            // the old instance closes.
            QrcodeProcessorMgr tmp = QrcodeProcessorMgr.mInst;
            QrcodeProcessorMgr.mInst = null;
            tmp.closeObj();
        }
	}
    
    public static QrcodeProcessorMgr getInst()
    {
        if (null == mInst)
        {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst()
    {
        return (null != mInst);
    }

    private QrcodeProcessorMgr()
    {

    }

	public BaseQrcodeProcessor getProcessor(String qrcodeTxt, boolean forceDongle, boolean dongleInfo)
	{
		BaseQrcodeProcessor processor = null;
		AssertEx.logic(StrUtil.isValidStr(qrcodeTxt));

        // 1. special
        PrivQrcodeInfo privQrcodeInfo = analyzePrivQrcode(qrcodeTxt, forceDongle);
        if (null != privQrcodeInfo)
        {
            // Keys are compared without regard to case.
            if (privQrcodeInfo.mKey.equalsIgnoreCase("IDC_DIAG"))
            {
                processor = new QrcodeProcessor_idcdiag(privQrcodeInfo.mData);
            }
            else if (privQrcodeInfo.mKey.equalsIgnoreCase("DONGLE"))
            {
                // dongleInfo picks the variant that hands the URL back to the caller instead of
                // launching pairing.
                if (dongleInfo) {
                    processor = new QrcodeProcessor_dongleurlInfo(privQrcodeInfo.mData);
                } else {
                    processor = new QrcodeProcessor_dongleurl(privQrcodeInfo.mData);
                }
            }
        }
        else
        {
            // 2. browser or other app can process
            if (QrcodeProcessor_url.isRecognized(qrcodeTxt))
            {
                processor = new QrcodeProcessor_url(qrcodeTxt);
            }
        }

        // 3. left
        if (null == processor)
        {
            processor = new QrcodeProcessor_default(qrcodeTxt);
        }

		return processor;
	}

    /**
     * Returns null when the text is neither a pair URL nor a well-formed private code.
     */
    @Nullable
    private PrivQrcodeInfo analyzePrivQrcode(String qrcodeTxt, boolean forceDongle)
    {
        AssertEx.logic(StrUtil.isValidStr(qrcodeTxt));

        int protoLen = PRIV_QRCODE_PREFIX.length();
        PrivQrcodeInfo info = new PrivQrcodeInfo();
        boolean ok = true;
        int txtLen = qrcodeTxt.length();
        PrivQrcodeInfo privQrcodeInfo;

        // The pair-URL check runs first, so with forceDongle set every text that URL-decodes
        // without error becomes a DONGLE code.
        privQrcodeInfo = getDongleQrcodeInfo(qrcodeTxt, forceDongle);
        if (privQrcodeInfo != null) {
            return privQrcodeInfo;
        }

        do
        {
            if (!qrcodeTxt.startsWith(PRIV_QRCODE_PREFIX))
            {
                ok = false;
                break;
            }

            if (protoLen >= txtLen)
            {
                ok = false;
                break;
            }

            int seprsOffset = qrcodeTxt.indexOf('/', protoLen);
            if ((seprsOffset - protoLen) <= 0)
            {
                ok = false;
                break;
            }

            info.mKey = qrcodeTxt.substring(protoLen, seprsOffset);
            AssertEx.logic(StrUtil.isValidStr(info.mKey));

            // A trailing '/' with nothing after it leaves no payload.
            if ((seprsOffset + 1) >= txtLen)
            {
                ok = false;
                break;
            }

            String base64 = qrcodeTxt.substring(seprsOffset + 1);
            AssertEx.logic(StrUtil.isValidStr(base64));

            try
            {
                // A malformed payload is only logged here and leaves mData null, which the next
                // check turns into a rejection.
                info.mData = new String(Base64.decode(base64, Base64.NO_WRAP));
            }
            catch (IllegalArgumentException e)
            {
                LogEx.e(tag(), "base64 failed: " + e.toString());
            }

            if (!StrUtil.isValidStr(info.mData))
            {
                ok = false;
                break;
            }
        }
        while (false);

        if (!ok)
        {
            info = null;
        }

        return info;
    }

	/**
	 * mData keeps the raw, still URL-encoded text, and each dongle processor decodes it again.
	 * Without forceDongle the decoded text needs the pair prefix and a non-empty "a" query value.
	 * A decode exception yields null even when forceDongle is set.
	 */
	private PrivQrcodeInfo getDongleQrcodeInfo(String data, boolean forceDongle) {
		// data is a URL-encoded dongle pair url
		try {
			String url = URLDecoder.decode(data, "utf-8");
			boolean dongleQrcode = url.startsWith(DONGLE_PAIR_URL_PREFIX) && !TextUtils.isEmpty(Uri.parse(url).getQueryParameter("a"));

			if (!dongleQrcode && !forceDongle) {
				return null;
			}
			PrivQrcodeInfo info = new PrivQrcodeInfo();
			info.mKey = "DONGLE";
			info.mData = data;
			return info;
		} catch (Exception e) {
			LogEx.e(tag(), "parser dongle url failed: " + e.toString());
		}
		return null;
	}

    private void closeObj()
    {

    }

    /**
     * Carries the key that selects a processor and the payload passed to it.
     */
    private class PrivQrcodeInfo
    {
        public String mKey;

        public String mData;
    };
}
