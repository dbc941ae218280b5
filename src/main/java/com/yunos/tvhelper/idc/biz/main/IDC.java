/*
 * Process-wide singleton that tracks which remote IDC modules the connected peer announces as
 * online, and routes availability changes and virtual-connection data to them. Packets arrive
 * through mCommListenerEx. Availability packets add or remove entries in mModules, and fin and
 * data packets are matched to a module by its numeric ID. Callers register one listener per module
 * key (tryOpenModule) or per category (tryOpenCategory). An IdcRemoteModule object exists only
 * while a module is both online and has a listener, and it is closed when the module goes offline.
 * createInst must precede getInst, and closeObj asserts that every listener and module object was
 * released first.
 */
package com.yunos.tvhelper.idc.biz.main;

import com.renretra.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_ModuleAvailability;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_VConnData;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_VConnFin;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IDC implements IdcPublic.IIDC {

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // Only one instance may exist; a second createInst without freeInstIf fails here.
        AssertEx.logic(null == mInst);
        mInst = new IDC();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            final IDC inst = mInst;
            // The static field is cleared before closing, so haveInst() already reports false
            // while teardown runs.
            mInst = null;
            inst.closeObj();
        }
    }

    public static IDC getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private IDC() {
        LogEx.i(tag(), "hit");

        // Paired with the unregister in closeObj; without it no availability or data packets reach
        // this object.
        IdcApiBu.api().idcComm().registerCommListener(mCommListenerEx);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);

        // Leftover registrations are logged and cleared, then the assertion fails on purpose;
        // callers must call closeModuleIf and removeCateogryListenerIf before freeing the
        // instance.
        if (!mPerModuleAvailListeners.isEmpty()) {
            for (Map.Entry<IdcPublic.IdcModuleKey, IdcPublic.IIdcModuleAvailabilityListener> entry : mPerModuleAvailListeners.entrySet()) {
                LogEx.e(tag(), "remain module listener: " + entry.getKey());
            }

            mPerModuleAvailListeners.clear();
            AssertEx.logic("should unregister all module listeners", false); // fail
        }

        if (!mPerCategoryAvailListener.isEmpty()) {
            for (Map.Entry<String, IdcPublic.IIdcModuleAvailabilityListener> entry : mPerCategoryAvailListener.entrySet()) {
                LogEx.e(tag(), "remain category: " + entry.getKey());
            }

            mPerCategoryAvailListener.clear();
            AssertEx.logic("should remove all category listeners", false);
        }

        if (!mModules.isEmpty()) {
            boolean anyRemainModule = false;
            for (Map.Entry<IdcPublic.IdcModuleKey, IdcModulePair> entry : mModules.entrySet()) {
                final IdcModulePair pair = entry.getValue();
                // Online entries that were never opened have no module object and are not counted
                // as leftovers; only live IdcRemoteModule objects trigger the failure.
                if (null != pair.mModule) {
                    LogEx.e(tag(), "remain modules: " + entry.getKey());
                    anyRemainModule = true;
                }
            }

            mModules.clear();
            AssertEx.logic("should close all modules", !anyRemainModule);
        }
    }

    @Override
    public boolean isModuleOnline(IdcPublic.IdcModuleKey key) {
        AssertEx.logic(null != key);
        // Online means the peer announced the key and it has not been removed, whether or not
        // anyone listens for it.
        return mModules.containsKey(key);
    }

    @Override
    public boolean isModuleOnline(String key) {
        return isModuleOnline(new IdcPublic.IdcModuleKey(key));
    }

    @Override
    public void tryOpenModule(IdcPublic.IdcModuleKey key, IdcPublic.IIdcModuleAvailabilityListener listener) {
        AssertEx.logic(null != key);
        AssertEx.logic(null != listener);

        LogEx.i(tag(), "register for: " + key);

        // Each key takes one listener; opening the same key twice without closeModuleIf in between
        // fails this assertion.
        AssertEx.logic("duplicated open module", !mPerModuleAvailListeners.containsKey(key));
        mPerModuleAvailListeners.put(key, listener);

        // If the peer already announced the module, the listener is called back at once; otherwise
        // the call comes when a later availability packet brings it online.
        if (this.isModuleOnline(key)) {
            LogEx.i(tag(), key + " is already online");
            this.notifyModuleOnline(key);
        } else {
            LogEx.i(tag(), key + " is not online now");
        }
    }

    @Override
    public void tryOpenModule(String key, IdcPublic.IIdcModuleAvailabilityListener listener) {
        this.tryOpenModule(new IdcPublic.IdcModuleKey(key), listener);
    }

    @Override
    public void closeModuleIf(IdcPublic.IdcModuleKey key) {
        AssertEx.logic(null != key);

        if (mPerModuleAvailListeners.containsKey(key)) {

            if (this.isModuleOnline(key)) {
                LogEx.i(tag(), key + " is online, notify offline");
                // needRemove equals isEstablished(): while connected the key is dropped from
                // mModules, otherwise the entry stays online with its module object cleared. The
                // listener gets onModuleOffline before it is removed from the map below.
                this.offlineOneModule(key, IdcApiBu.api().idcComm().isEstablished());
            } else {
                LogEx.i(tag(), key + " is already offline");
            }

            mPerModuleAvailListeners.remove(key);

        } else {
            LogEx.i(tag(), "didn't contain module: " + key);
        }
    }

    @Override
    public void closeModuleIf(String key) {
        AssertEx.logic(StrUtil.isValidStr(key));
        closeModuleIf(new IdcPublic.IdcModuleKey(key));
    }

    @Override
    public void tryOpenCategory(String category, IdcPublic.IIdcModuleAvailabilityListener listener) {
        AssertEx.logic(StrUtil.isValidStr(category));
        AssertEx.logic(null != listener);

        LogEx.i(tag(), "category: " + category);

        // Each category takes one listener; the registration then opens every already-online
        // module of that category that has no listener of its own.
        AssertEx.logic("duplicated open category", !mPerCategoryAvailListener.containsKey(category));
        mPerCategoryAvailListener.put(category, listener);

        this.notifyModuleOnlineForCategoryIf(category);
    }

    @Override
    public void removeCateogryListenerIf(String category) {
        AssertEx.logic(StrUtil.isValidStr(category));

        LogEx.i(tag(), "category: " + category);

        if (mPerCategoryAvailListener.containsKey(category)) {
            mPerCategoryAvailListener.remove(category);

            // The keys are copied to an array because closeModuleIf removes entries from this map
            // during the loop. Every key in the category is closed, including keys opened directly
            // with tryOpenModule.
            Object[] modules = mPerModuleAvailListeners.keySet().toArray();
            for (Object obj : modules) {
                final IdcPublic.IdcModuleKey key = (IdcPublic.IdcModuleKey) obj;
                if (key.getCategory().equals(category)) {
                    closeModuleIf(key); // all the corresponding modules would be closed
                }
            }
        }
    }

    @Override
    public List<IdcPublic.IdcModuleKey> getCategoryOnlineModules(String category) {
        AssertEx.logic(StrUtil.isValidStr(category));

        List<IdcPublic.IdcModuleKey> list = new ArrayList<IdcPublic.IdcModuleKey>();
        Object[] modules = mModules.keySet().toArray();
        for (Object obj : modules) {
            final IdcPublic.IdcModuleKey key = (IdcPublic.IdcModuleKey) obj;
            if (key.getCategory().equals(category)) {
                AssertEx.logic(this.isModuleOnline(key));
                list.add(key);
            }
        }

        // Returns a read-only snapshot; later online or offline changes are not reflected in it.
        return Collections.unmodifiableList(list);
    }

    @Override
    public IdcPublic.IIdcRemoteModule acquireModule(IdcPublic.IdcModuleKey key) {
        AssertEx.logic(null != key);

        final IdcModulePair pair = mModules.get(key);
        // Valid only between onModuleOnline and the end of onModuleOffline; before that, or for a
        // key that is online but never opened, the module object is null.
        AssertEx.logic(null != pair);
        AssertEx.logic("please acquire module between module online and module offline",
                null != pair.mModule);

        return pair.mModule;
    }

    private void onlineOneModule(IdcPublic.IdcModuleKey key, IdcDef.IdcModuleProp prop) {
        AssertEx.logic(null != key);
        AssertEx.logic(null != prop);

        LogEx.i(tag(), "module: " + key + ", prop: " + prop);

        AssertEx.logic(!this.isModuleOnline(key));
        mModules.put(key, new IdcModulePair(prop));
        // The per-module listener is notified first, so a key that already has its own listener is
        // skipped by the category pass below instead of being opened twice.
        notifyModuleOnline(key);

        // Modules without a category are never handed to a category listener.
        if (StrUtil.isValidStr(key.getCategory())) {
            notifyModuleOnlineForCategoryIf(key.getCategory());
        }
    }

    private void notifyModuleOnline(IdcPublic.IdcModuleKey key) {
        AssertEx.logic(null != key);
        LogEx.i(tag(), "online module: " + key);
        AssertEx.logic(this.isModuleOnline(key));

        final IdcPublic.IIdcModuleAvailabilityListener listener = mPerModuleAvailListeners.get(key);
        // With no listener the module stays online without an object; a later tryOpenModule
        // creates it.
        if (null == listener) {
            LogEx.w(tag(), "no availability listener");
        } else {
            final IdcModulePair pair = mModules.get(key);
            AssertEx.logic(null != pair);
            AssertEx.logic(null == pair.mModule);
            // Each online notification creates a fresh module object; the assertion catches a
            // second online for a key that is already open.
            pair.mModule = new IdcRemoteModule(key, pair.mProp);

            listener.onModuleOnline(key);
        }
    }

    private void notifyModuleOnlineForCategoryIf(String category) {
        LogEx.i(tag(), "category: " + category);

        final IdcPublic.IIdcModuleAvailabilityListener listener = mPerCategoryAvailListener.get(category);
        if (null != listener) {
            Object[] modules = mModules.keySet().toArray();
            for (Object obj : modules) {
                final IdcPublic.IdcModuleKey key = (IdcPublic.IdcModuleKey) obj;
                if (key.getCategory().equals(category)) {
                    AssertEx.logic(this.isModuleOnline(key));

                    // The category listener is registered as the module's own listener, and
                    // tryOpenModule immediately calls onModuleOnline because the module is online.
                    if (!mPerModuleAvailListeners.containsKey(key)) {
                        this.tryOpenModule(key, listener);
                    } else {
                        // if key already exist in the mPerModuleAvailListeners,
                        // it means the caller already knows the module online.
                        // For this condition, we do nothing
                    }
                }
            }
        }
    }

    private void offlineOneModule(IdcPublic.IdcModuleKey key, boolean needRemove) {
        AssertEx.logic(null != key);
        LogEx.i(tag(), "module: " + key + ", need remove: " + needRemove);
        AssertEx.logic(this.isModuleOnline(key));

        final IdcModulePair pair = mModules.get(key);
        AssertEx.logic(null != pair);
        // The listener is called before the object is closed, so code in onModuleOffline can still
        // acquireModule.
        if (null != pair.mModule) {
            notifyModuleOffline(key);
            pair.mModule.closeObj();
            pair.mModule = null;
        } else {
            LogEx.i(tag(), "module is already null");
        }

        // When false, the key stays in mModules without an object, so a later tryOpenModule
        // reopens it without a new availability packet.
        if (needRemove) {
            LogEx.i(tag(), "remove from available modules");
            mModules.remove(key);
        }
    }

    private void notifyModuleOffline(IdcPublic.IdcModuleKey key) {
        AssertEx.logic(null != key);
        LogEx.i(tag(), "offline module: " + key);

        final IdcPublic.IIdcModuleAvailabilityListener listener = mPerModuleAvailListeners.get(key);
        if (null == listener) {
            LogEx.i(tag(), "no availability listener");
        } else {
            listener.onModuleOffline(key);
        }
    }

    /**
     * Linear scan over online modules; modules with no object are skipped, so packets for unopened
     * modules find nothing and null is returned.
     */
    private IdcRemoteModule getModuleByIdIf(int id) {
        final Set<Map.Entry<IdcPublic.IdcModuleKey, IdcModulePair>> set = mModules.entrySet();
        for (Map.Entry<IdcPublic.IdcModuleKey, IdcModulePair> entry : set) {
            final IdcModulePair pair = entry.getValue();
            AssertEx.logic(null != pair);
            if ((null != pair.mModule) && (pair.mModule.getID() == id)) {
                return pair.mModule;
            }
        }

        return null;
    }

    private static IdcPublic.IdcModuleKey parseModuleKeyFromFullName(String fullName) {
        AssertEx.logic(StrUtil.isValidStr(fullName));

        IdcPublic.IdcModuleKey ret;

        // the module name may be JSON holding module name and category
        try {
            // For example {"name":"a","category":"b"} gives key (a, b), while plain "a", or JSON
            // missing either field, throws JSONException and gives key (a) with no category.
            final JSONObject obj = new JSONObject(fullName);
            ret = new IdcPublic.IdcModuleKey(obj.getString("name"), obj.getString("category"));
        } catch (JSONException e) {
            // plain module name
            ret = new IdcPublic.IdcModuleKey(fullName);
        }

        return ret;
    }

    private IdcPublic.IIdcCommListenerEx mCommListenerEx = new IdcPublic.IIdcCommListenerEx() {
        // Only raw packets are acted on; the connection-state callbacks below are left empty.
        @Override
        public void onRawPacket(BaseIdcPacket pkt) {
            // 20000 announces availability, 20300 ends a module's virtual connection and 20100
            // carries its data, matching the casts.
            if (20000 == pkt.getPacketID()) {
                handlePacket_moduleAvailability((IdcPacket_ModuleAvailability) pkt);
            } else if (20300 == pkt.getPacketID()) {
                handlePacket_vConnFin((IdcPacket_VConnFin) pkt);
            } else if (20100 == pkt.getPacketID()) {
                handlePacket_vConnData((IdcPacket_VConnData) pkt);
            }
        }

        @Override
        public void onToConnectDevInfo(String ip, IdcPublic.IdcDevType devType) {
        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr err) {
        }

        @Override
        public void onEstablished() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem update) {
        }

        private void handlePacket_moduleAvailability(IdcPacket_ModuleAvailability pkt) {
            AssertEx.logic(null != pkt);
            LogEx.i(tag(), "hit");

            final IdcPublic.IdcModuleKey key = IDC.parseModuleKeyFromFullName(pkt.mModuleName);
            final boolean isModuleOnline = IDC.this.isModuleOnline(key);
            // Repeated online or offline announcements are discarded, so the module state only
            // flips on a real change.
            if (pkt.mIsOnLine) {
                if (isModuleOnline) {
                    LogEx.w(tag(), "module " + key + " is already online, discard new online");
                } else {
                    final IdcDef.IdcModuleProp prop = new IdcDef.IdcModuleProp();
                    prop.mVer = pkt.mModuleVer;
                    prop.mID = pkt.mModuleID;
                    prop.mExtProp = pkt.mModuleExtProp;

                    onlineOneModule(key, prop);
                }
            } else {
                if (isModuleOnline) {
                    // A peer-side offline always removes the key entirely, unlike closeModuleIf
                    // while disconnected.
                    offlineOneModule(key, true);
                } else {
                    LogEx.w(tag(), "module " + key + " is already offline, discard new offline");
                }
            }
        }

        private void handlePacket_vConnFin(IdcPacket_VConnFin pkt) {
            AssertEx.logic(null != pkt);

            final IdcRemoteModule module = getModuleByIdIf(pkt.mModuleID);
            if (null != module) {
                LogEx.i(tag(), "fin to module: " + module);
                // A fin both closes the module object and removes the key, as a peer-side offline
                // does.
                offlineOneModule(module.getKey(), true);
            } else {
                LogEx.w(tag(), "didn't find target module: " + pkt.mModuleID);
            }
        }

        private void handlePacket_vConnData(IdcPacket_VConnData pkt) {
            AssertEx.logic(null != pkt);

            final IdcRemoteModule module = getModuleByIdIf(pkt.mModuleID);
            if (null != module) {
                // Data whose ID matches no open module is logged and dropped.
                module.handleDataPacket(pkt);
            } else {
                LogEx.w(tag(), "didn't find target module: " + pkt.mModuleID);
            }
        }
    };

    /**
     * Holds the properties from the availability packet; mModule is null until a listener opens
     * the module and again after it goes offline.
     */
    private class IdcModulePair {
        public IdcModulePair(IdcDef.IdcModuleProp prop) {
            AssertEx.logic(null != prop);
            mProp = prop;
        }

        public IdcDef.IdcModuleProp mProp;
        public IdcRemoteModule mModule;
    }

    /**
     * Set by createInst and cleared by freeInstIf.
     */
    private static IDC mInst;

    // listeners registered per module key
    private HashMap<IdcPublic.IdcModuleKey, IdcPublic.IIdcModuleAvailabilityListener> mPerModuleAvailListeners = new HashMap<IdcPublic.IdcModuleKey, IdcPublic.IIdcModuleAvailabilityListener>();
    // listeners registered per category, applied to modules of that category as they come online
    private HashMap<String, IdcPublic.IIdcModuleAvailabilityListener> mPerCategoryAvailListener = new HashMap<String, IdcPublic.IIdcModuleAvailabilityListener>();
    // online modules
    private HashMap<IdcPublic.IdcModuleKey, IdcModulePair> mModules = new HashMap<IdcPublic.IdcModuleKey, IDC.IdcModulePair>();
}
