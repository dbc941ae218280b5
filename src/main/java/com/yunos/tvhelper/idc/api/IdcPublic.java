/*
 * Collects the shared types of the device communication API. These are enums for updated items,
 * errors and device kinds, the IdcDevInfo record, the IdcModuleKey that names remote modules, and
 * interfaces through which callers open modules, exchange packets, send commands and discover
 * devices. Listener interfaces carry results back to callers. IdcDevInfo comes through the
 * traversal and detector callbacks, IdcModuleKey through the module availability callbacks, and
 * raw bytes or packets through the connection listeners.
 */
package com.yunos.tvhelper.idc.api;

import com.renretra.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_CmdReqBase;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_CmdRespBase;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import java.util.List;
import java.util.Map;

public class IdcPublic {

    public static enum IdcDevUpdatedItem {
        DEV_NAME,
    }

    // data struct
    public enum IdcCommErr {
        CONNECT_FAILED, CONNECTION_ERR, NO_NETWORK,
    }

    public enum IdcDevType {
        LAN,
        WAN,
    }

    /**
     * Plain record of one device with public fields; callers read and write them directly and
     * nothing is validated on assignment.
     */
    public static class IdcDevInfo {
        public String mDevAddr;
        public int mDevPort;
        public IdcDevType mDevType;

        public int mVer;

        public String mDevName;

        public String mDevModel;

        public String mDevUuid;

        public String mDevOs;

        public String mDevOsVer;

        /**
         * toString calls size() on this map, so it must be set before the info is printed.
         */
        public Map<String, byte[]> mDdhParams;

        public boolean mIsEncrypted;

        /**
         * Asserts that rhs is not null, then compares by identity, which is exact for enum
         * constants.
         */
        public boolean checkType(IdcDevType rhs) {
            AssertEx.logic(rhs != null);

            return (mDevType == rhs);
        }

        @Override
        public String toString() {
            return "[" + mDevAddr
                    + ":" + mDevPort
                    + ", " + mDevType
                    + ", " + mVer
                    + ", name: " + mDevName
                    + ", model: " + mDevModel
                    + ", " + mDevUuid
                    + ", os: " + mDevOs
                    + ", os ver: " + mDevOsVer
                    + ", ddh: " + mDdhParams.size()
                    + ", encrypted: " + mIsEncrypted
                    + "]";
        }
    }

    /**
     * Module operations take either an IdcModuleKey or a name string. acquireModule takes only a
     * key and returns the IIdcRemoteModule through which packets are sent and listeners
     * registered.
     */
    public static interface IIDC {
        /*
         * module
         */
        public boolean isModuleOnline(IdcModuleKey key);

        public boolean isModuleOnline(String name);

        public void tryOpenModule(IdcModuleKey key, IIdcModuleAvailabilityListener listener);

        public void tryOpenModule(String name, IIdcModuleAvailabilityListener listener);

        public void closeModuleIf(IdcModuleKey key);

        public void closeModuleIf(String name);

        public IIdcRemoteModule acquireModule(IdcModuleKey key);

        public List<IdcModuleKey> getCategoryOnlineModules(String category);

        public void tryOpenCategory(String category, IIdcModuleAvailabilityListener listener);

        public void removeCateogryListenerIf(String category);
    }

    // module的相等性根据[名称@分类]判断
    public static class IdcModuleKey {
        /**
         * Name and category together form a module's identity. equals and hashCode use both, so
         * the same name under two categories gives two different keys.
         */
        private String mName;
        private String mCategory;

        /**
         * Both arguments must pass StrUtil.isValidStr, checked by AssertEx.logic assertions.
         */
        public IdcModuleKey(String key, String cate/* or category */) {
            AssertEx.logic(StrUtil.isValidStr(key));
            AssertEx.logic(StrUtil.isValidStr(cate));

            mName = key;
            mCategory = cate;
        }

        // 不带分类的module，分类为空串
        public IdcModuleKey(String key) {
            AssertEx.logic(StrUtil.isValidStr(key));

            mName = key;
            mCategory = "";
        }

        public String getName() {
            return mName;
        }

        public String getCategory() {
            return mCategory;
        }

        @Override
        public String toString() {
            // An empty category prints as NULL: new IdcModuleKey("player") shows [player@NULL],
            // while new IdcModuleKey("player", "media") shows [player@media].
            return "[" + mName + "@" + (StrUtil.isValidStr(mCategory) ? mCategory : "NULL") + "]";
        }

        @Override
        public int hashCode() {
            // Equal keys have equal names and equal categories, so the product of the two string
            // hashes is also equal, which keeps keys consistent in hash maps.
            return mName.hashCode() * mCategory.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            else if (obj == this) {
                return true;
            }
            else if (obj.getClass() == getClass()) {
                // Reached only when both objects have exactly the same runtime class, so a
                // subclass instance never equals a plain IdcModuleKey.
                final IdcModuleKey rhs = (IdcModuleKey) obj;
                return this.mName.equals(rhs.mName) && this.mCategory.equals(rhs.mCategory);
            }
            else {
                return false;
            }
        }
    }

    // single remote
    // callback
    public static interface IIdcModuleAvailabilityListener {
        public void onModuleOnline(IdcModuleKey module);

        public void onModuleOffline(IdcModuleKey module);
    };

    public static interface IIdcRemoteModule {
        /**
         * Outgoing packets are passed as IIdcVConnPacket objects, while incoming ones reach
         * registered IIdcVConnListener instances as raw byte arrays.
         */
        public void sendVConnPacket(IIdcVConnPacket pkt);

        public void registerVConnListener(IIdcVConnListener l);

        public void unregisterVConnListenerIf(IIdcVConnListener l);

        public IdcModuleKey getKey();
        public int getVer();
        // 附加的信息
        public String getExtProp();
    }

    public static interface IIdcVConnListener {
        public void onRecvPacket(byte[] pktImg);
    }

    /*
     * 多个remote(对应多个modules)的通道传递
     */
    public static interface IIdcComm {
        /**
         * connect takes an address, port and login type plus any number of extra context objects;
         * getEstablishedDevInfo returns the info of the connected device.
         */
        public void registerCommListener(IIdcCommListener listener);
        public void unregisterCommListenerIf(IIdcCommListener listener);
        public void connect(String devAddr, int devPort, IdcPacket_LoginReq.IdcLoginType type, Object... context);
        public void sendPacket(BaseIdcPacket pkt);
        public boolean isEstablished();
        public void disconnectIf();
        public IdcDevInfo getEstablishedDevInfo();
    }

    // 专用
    public static interface IIdcCommListener {
        public void onEstablished();
        public void onDisconnected();
    };

    // 通用
    public static interface IIdcCommListenerEx extends IIdcCommListener {
        /**
         * Besides establish and disconnect, the extended listener reports the target before
         * connecting, errors as IdcCommErr, device info changes as IdcDevUpdatedItem and raw
         * packets.
         */
        public void onToConnectDevInfo(String devAddr, IdcDevType type);
        public void onConnectDevErr(IdcCommErr err);
        public void onDevInfoUpdate(IdcDevUpdatedItem item);
        public void onRawPacket(BaseIdcPacket pkt);
    }

    public static interface IIdcCmds {
        public void sendCmdReq(IdcPacket_CmdReqBase cmdReq, IIdcCmdRespHandler l);

        /**
         * A pending request can be cancelled by its handler, which returns an int, or by an int
         * ticket.
         */
        int cancelReqIf(IIdcCmdRespHandler h);
        void cancelReqIf(int ticket);

        public void launchRemoteActivity(String appUri, String actName);
        public void launchRemoteService(String appUri, String serviceName);
    }

    public static interface IIdcCmdRespHandler {
        public void onResp(IdcPacket_CmdRespBase resp);
    }

    public static interface IIdcTraversalListener {
        public void onStartDetect();

        public void onDevDetected(IdcDevInfo dev);

        /**
         * Progress arrives as two counts, for example 3 of 10, rather than as a percentage.
         */
        public void onDetectProgress(int progress, int total);

        public void onFinishDetectIf();
    }

    public static interface IIdcTraversal {
        public void registerTraversalListener(IIdcTraversalListener l);
        public void unregisterTraversalListenerIf(IIdcTraversalListener l);
        public boolean isTraversing();
        public void cancelIf();

        public boolean traverseLan();
    }

    public static interface IIdcDetectorListener {
        /**
         * The detector passes itself with each result, so one listener can tell apart several
         * detectors.
         */
        public void onDetectResult(IIdcDetector detector, IdcDevInfo dev);
    }
    public static interface IIdcDetector {
        public void detect();
        public String getToDetectIp();// 待探测的ip地址
    }
}
