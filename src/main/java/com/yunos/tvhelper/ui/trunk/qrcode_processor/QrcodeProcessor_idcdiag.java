/*
 * Handler for IDC_DIAG codes. It reports success as soon as processing starts, and its cancel and
 * finish steps do nothing.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

public class QrcodeProcessor_idcdiag extends BaseQrcodeProcessor
{

    private String tag()
    {
        return LogEx.tag(this);
    }

	public QrcodeProcessor_idcdiag(String qrcodeTxt)
	{
		super(qrcodeTxt);
	}

	@Override
	protected void onStartProcess()
	{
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
