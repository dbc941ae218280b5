/*
 * Fallback handler that shows the raw QR text in a popup with one OK button. Pressing the button
 * or cancelling the popup both report the code as not processed.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;
import com.yunos.tvhelper.ui.trunk.R;

public class QrcodeProcessor_default extends BaseQrcodeProcessor
{
    private AppDlg mDlg = new AppDlg();

    /**
     * Both callbacks report false, so this handler never reports success.
     */
    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener()
    {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId id, Object param)
        {
            notifyQrcodeProcessed(false);
        }

        @Override
        public void onCancelled(AppDlg dlg)
        {
            notifyQrcodeProcessed(false);
        }
    };
 
    private String tag()
    {
        return LogEx.tag(this);
    }

	public QrcodeProcessor_default(String qrcodeTxt)
	{
		super(qrcodeTxt);
	}

	@Override
	protected void onStartProcess()
	{
		// The caller and prepare come before the view is set up and shown.
		mDlg.setCaller(caller());
		mDlg.prepare();
		mDlg.setDlgListener(mDlgListener).dlgView()
            .setTitle(R.string.qrcode_default_popup_title)
            .setMsg(qrcode())
            .btns().reset()
            .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null);
		mDlg.showAsPopup();
	}

	@Override
	protected void onCancelProcess()
	{
		// Cancelling only closes the popup if it is open; the popup's own callbacks then report
		// the result.
		mDlg.dismissIf();
	}

    @Override
    protected void onFinish()
    {

    }
}
