/*
 * Fills the common fields of an idc login request and returns the seed of the encryption detail it
 * generated.
 */
package com.yunos.tvhelper.idc.biz;

import android.os.Build;

import com.renretra.tv.lib.ali_tvidclib.helper.IdcEncryptionHelper;
import com.renretra.tv.lib.ali_tvidclib.helper.IdcEncryptionHelper.IdcEncryptionDetailDo;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class IdcUtils {

    private String tag() {
        return LogEx.tag(this);
    }

    public static int setLoginReqCommonProp(IdcPacket_LoginReq req) {
        AssertEx.logic(null != req);

        IdcEncryptionDetailDo enc = IdcEncryptionHelper.generateDetail();

        req.mName = LegoApp.ctx().getPackageName();
        req.mAppVerCode = LegoApp.verCode();
        req.mClientType = "Android";
        // The device name joins manufacturer and model with a dash, for example manufacturer "X"
        // and model "Y" give "X-Y".
        req.mDevName = Build.MANUFACTURER + "-" + Build.MODEL;

        req.mEncryptionAlgorithmVer = 1;
        // The generated detail goes into the request only in encrypted form, made from its string
        // form by the static-data encrypt component.
        req.mEncryptionAlgorithmDetail = SupportApiBu.api().secguard().me()
                .getStaticDataEncryptComp().staticSafeEncrypt(16, "idc_conn_key",
                        enc.toString());

        // Returned so the caller holds the seed of the same detail that was encrypted into req.
        return enc.seed;
    }
}
