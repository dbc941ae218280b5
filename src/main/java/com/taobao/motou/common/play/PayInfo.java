/*
 * Plain holder for trial and payment data: trial text, a payment tip, a purchase link and a
 * validity flag, each set and read separately.
 */
package com.taobao.motou.common.play;

public class PayInfo {
    private String mTrial;
    private String mPayTips;
    private String mBuyLink;
    private boolean mIsValidate;

    public void setTrial(String trial) {
        mTrial = trial;
    }

    public String getTrial() {
        return mTrial;
    }

    public void setPayTips(String payTips) {
        mPayTips = payTips;
    }

    public String getPayTips() {
        return mPayTips;
    }

    public void setBuyLink(String buyLink) {
        mBuyLink = buyLink;
    }

    public String getBuyLink() {
        return mBuyLink;
    }

    public void setValidate(boolean validate) {
        mIsValidate = validate;
    }

    public boolean isValidate() {
        return mIsValidate;
    }

    @Override
    public String toString() {
        // Omits the validity flag, so two objects that differ only in it print alike.
        return "trial=" + mTrial + ",payTips=" + mPayTips + ",buyLink=" + mBuyLink;
    }
}
