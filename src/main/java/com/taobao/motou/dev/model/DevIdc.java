/*
 * IDC data model held as nested types: device descriptions, command requests and their results.
 * The screenshot request and the screenshot result both fix the command ID at 21000 through their
 * base constructors. The classes are inner rather than static, so each instance needs an enclosing
 * DevIdc, as in outer.new IdcCmdPackageScreenShotReq().
 */
package com.taobao.motou.dev.model;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;

import java.util.HashMap;
import java.util.Map;

public class DevIdc {

    public enum IdcDevType {
        LAN,
        WAN
    }

    public class IdcInfo {

        public IdcDevType mDevType;

        public String mDevAddr;

        public int mDevPort;

        public int mVer;

        public String mDevName;

        public String mDevModel;

        public String mDevUuid;

        public String mDevOs;

        public String mDevOsVer;

        /**
         * Starts empty, so toString can print its size without a null check.
         */
        public Map<String, byte[]> mDdhParams = new HashMap<>();

        public boolean mIsEncrypted;

        public String toString() {
            return "[" + mDevAddr + ":" + mDevPort + ", " + mDevType
                    + ", " + mVer + ", name: " + mDevName + ", model: " + mDevModel
                    + ", " + mDevUuid + ", os: " + mDevOs + ", os ver: " + mDevOsVer
                    + ", ddh: " + mDdhParams.size() + ", encrypted: " + mIsEncrypted + "]";
        }

        /**
         * checkDevType must not be null, as AssertEx.logic asserts. The result is true only when
         * mDevType is that same constant, so an unset mDevType gives false.
         */
        public boolean checkType(IdcDevType checkDevType){
            AssertEx.logic(checkDevType != null);
            return (mDevType == checkDevType);
        }
    }

    public class IdcCmdPackageReq {

        public int mCmdReqID;

        public IdcCmdPackageReq(int mCmdReqID) {
            this.mCmdReqID = mCmdReqID;
        }
    }

    public class IdcCmdPackageReqResult {

        /**
         * Private with no getter here, so only code inside DevIdc can read it.
         */
        private int mPackageId;

        public IdcCmdPackageReqResult(int pId) {
            this.mPackageId = pId;
        }
    }

    public class IdcCmdPackageScreenShotReq extends IdcCmdPackageReq {

        public int mResizeW;

        public int mResizeH;

        public int mResizeRatio;

        public int mCompressQuality;

        public String extra;

        /**
         * Fixes mCmdReqID at 21000. The resize and quality fields start at 0 and extra at null
         * until the caller sets them.
         */
        public IdcCmdPackageScreenShotReq() {
            super(21000);
        }
    }

    public class IdcCmdScreenShotReqResult extends IdcCmdPackageReqResult {

        public byte[] mImgData;

        private BridgeType mBridgeType;

        private String mImageUrl;

        /**
         * Uses the same 21000 as the screenshot request, so the request and its result share an
         * ID. The bridge type stored here drives isTripleWay.
         */
        public IdcCmdScreenShotReqResult(BridgeType pBridgeType) {
            super(21000);
            this.mBridgeType = pBridgeType;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public void setImageUrl(String pImageUrl) {
            this.mImageUrl = pImageUrl;
        }

        /**
         * True only for TRIPLEWAY; SINGLEWAY or a null bridge type gives false.
         */
        public boolean isTripleWay() {
            return (mBridgeType == BridgeType.TRIPLEWAY);
        }
    }

    public enum DevLoginType {
        UNKNOWN,
        NORMAL,
        DETECT,
        QRCODE
    }

    public enum IdcDevUpdatedItem {
        DEV_NAME
    }

}
