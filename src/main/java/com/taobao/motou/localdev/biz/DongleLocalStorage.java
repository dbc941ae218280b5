/*
 * Keeps the list of bound dongle devices, stores it as JSON in shared preferences, tracks which
 * one is the current device, and tells registered listeners when that changes. init sets the
 * context, loads the stored list in the background and, once the list reaches the main thread,
 * picks a current device if none was set meanwhile. It then watches the device bridge so DLNA
 * add/update events can refresh the current device. Public calls change mCurrentDevice right away
 * on the caller's thread, while changes to the stored list are queued through runOnThread as
 * AddTask, UpdateTask or RemoveTask, each ending in saveLocal. The in-memory list dongleGroup is
 * shared across threads and guarded by dataLock; start and stop register and unregister the
 * system-info callback after init.
 */
package com.taobao.motou.localdev.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.motou.DevicesUtils;
import com.taobao.motou.SingleThread;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.probe.api.ProbeApiBu;
import com.taobao.motou.probe.api.ProbePublic;
import com.taobao.motou.share.util.SysUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DongleLocalStorage {
    private static final String TAG = "DongleLocalStorage";

    /**
     * Eager singleton with a private constructor; nothing is loaded or registered until
     * init(Context) is called.
     */
    private static DongleLocalStorage sInstance = new DongleLocalStorage();

    /**
     * Null until init; systemInfoCallback uses it to read the connected SSID.
     */
    private Context context;
    /**
     * Fetched when the singleton is built during class initialization, so DevBridgeManager must be
     * usable before this class is first touched.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    /**
     * The same key is read by readFromLocal and written by saveLocal, holding one serialized
     * LocalDeviceGroup.
     */
    private static final String SP_KEY = "local_dongle_devices";
    /**
     * Read and written without dataLock and changed only through setCurrentDevice; it can be the
     * same object as an entry of dongleGroup, since sorted lists and AddTask share references.
     */
    private LocalDevPublic.LocalDevice mCurrentDevice;
    /**
     * Created lazily on the first runUIThread call and bound to the main looper.
     */
    private Handler mUIHandler;

    /**
     * Sorts by lastTime, newest first, using only the sign of the long difference. For example,
     * lhs=100 and rhs=300 give r=200, which returns 1, so lhs sorts after rhs.
     */
    private static Comparator sLocalDevComparator = new Comparator<LocalDevPublic.LocalDevice>() {
        @Override
        public int compare(LocalDevPublic.LocalDevice lhs, LocalDevPublic.LocalDevice rhs) {
            long r = rhs.lastTime - lhs.lastTime;
            return r == 0 ? 0 : r > 0 ? 1 : -1;
        }
    };

    public static DongleLocalStorage getInstance() {
        return sInstance;
    }

    private DongleLocalStorage() {

    }

    /**
     * Must run before start and before relying on getCurrentDevice, because it sets the context,
     * schedules the first load and registers the device observer.
     */
    public static void init(Context context) {
        sInstance.initInternal(context);
    }

    public static void destroy() {
        sInstance.destroyInternal();
    }

    private void initInternal(Context context) {
        this.context = context;

        final String ssid = WifiStateManager.getInstance(context).getConnectedSSID();
        LogEx.i(tag(),"DongleLocalStorage initInternal, ssid : " + ssid);

        // A forced read from preferences. The callback runs on the main thread and selects a
        // device only if bindDevice or selectDevice has not already set one while the load was
        // pending.
        loadLocalList(false, new LocalDevPublic.LoadCallback() {
            @Override
            public void onLoad(LocalDevPublic.LocalDeviceGroup group) {
                //还未被修改，则初始化
                if (mCurrentDevice == null){
                    LogEx.i(tag(),"DongleLocalStorage init selectCurrentFromDeviceGroup, ssid:" + ssid);
                    selectCurrentFromDeviceGroup();
                }
            }
        });

        // Registered right after the load is scheduled, so DLNA events may arrive first;
        // updateCurrentLocalDevFromDlna simply returns false while no device is current.
        mDeviceBridge.registerDeviceObserver(deviceObserver);
    }

    private void destroyInternal() {
        LogEx.i(tag(),"DongleLocalStorage destroyInternal");
        mDeviceBridge.unregisterDeviceObserver(deviceObserver);
    }

    /**
     * Registers the callback before asking for system info, so the reply to getSysInfo can reach
     * systemInfoCallback.
     */
    public void start(){
        mDeviceBridge.registerSystemInfoCallback(systemInfoCallback);
        mDeviceBridge.getSysInfo();
    }

    public void stop(){
        mDeviceBridge.unregisterSystemInfoCallback(systemInfoCallback);
    }

    /**
     * Builds a snapshot of the stored list, current device first and then newest first, on the
     * worker and hands it to loadCallback on the main looper. A null callback throws before any
     * work is queued. fromCache=true skips re-reading preferences and uses whatever dongleGroup
     * holds now.
     */
    public void loadLocalList(final boolean fromCache, final LocalDevPublic.LoadCallback loadCallback) {
        if (loadCallback == null) {
            throw new NullPointerException("loadLocalList param null");
        }
        final long s = System.currentTimeMillis();
        runOnThread(new Runnable() {
            @Override
            public void run() {
                if (!fromCache) {
                    readFromLocal();
                }
                final LocalDevPublic.LocalDeviceGroup deviceGroup;
                // The group is built under the lock so a concurrent task cannot change the list
                // while it is copied.
                synchronized (dataLock) {
                    deviceGroup = new LocalDevPublic.LocalDeviceGroup();
                    deviceGroup.bindDevices = new ArrayList<>();
                    List<LocalDevPublic.LocalDevice> devList = getAllDevicesSortedByTime();
                    deviceGroup.bindDevices.addAll(devList);
                }
                LogEx.i(tag(),"loadLocalList fromCache:" + fromCache+" time:" + (System.currentTimeMillis() - s));
                runUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadCallback.onLoad(deviceGroup);
                    }
                });
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, reading the Wi-Fi SSID and the probe results,
     * then returns whatever selectBestDevice left current, possibly null.
     */
    public LocalDevPublic.LocalDevice selectCurrentFromDeviceGroup(){
        selectBestDevice();
        return getCurrentDevice();
    }

    /**
     * Added and updated clients both go through the same refresh of the current device. Removal is
     * only logged and never clears the current device.
     */
    private IDeviceObserver deviceObserver = new IDeviceObserver() {
        @Override
        public void onAdded(DeviceClient deviceClient) {
            LogEx.i(tag(),"deviceObserver onAdded: " + (deviceClient == null ? null : deviceClient.getFriendlyName()));
            updateCurrentLocalDevFromDlna(deviceClient);
        }

        @Override
        public void onUpdate(DeviceClient deviceClient) {
            LogEx.i(tag(),"deviceObserver onUpdate : " + (deviceClient == null ? null : deviceClient.getFriendlyName()));
            updateCurrentLocalDevFromDlna(deviceClient);
        }

        @Override
        public void onRemove(DeviceClient deviceClient) {
            LogEx.i(tag(),"deviceObserver onRemove : " + (deviceClient == null ? null : deviceClient.getFriendlyName()));
        }
    };

    /**
     * Chooses the current device from the sorted local list. On a dongle-named Wi-Fi it takes the
     * head of the list. Otherwise it takes the first local device that matches a probed device,
     * falling back to the head. An empty local list clears the current device.
     */
    private void selectBestDevice(){
        List<LocalDevPublic.LocalDevice> deviceGroup = getAllDevicesSortedByTime();
        String currentWifiSsid = WifiStateManager.getInstance(LegoApp.ctx()).getConnectedSSID();
        List<ProbePublic.Device> detectDevices = ProbeApiBu.api().getDetectedDevices();

        //是否是Dongle名称的wifi
        boolean isDongleWifiSsid = DevicesUtils.isDongleName(currentWifiSsid);
        //排除非Dongle名称的wifi下的 apMode 设备
        if (!isDongleWifiSsid && detectDevices != null){
            // Drops apMode probe entries from the list returned by getDetectedDevices, so those
            // devices cannot be matched as online below.
            Iterator<ProbePublic.Device> iterator = detectDevices.iterator();
            while (iterator.hasNext()){
                ProbePublic.Device dev = iterator.next();
                if (dev != null && dev.apMode){
                    iterator.remove();
                    LogEx.i(tag(),"selectDevice remove apMode :" + dev.getDisplayName());
                }
            }
        }

        // The head of getAllDevicesSortedByTime is the current device if there is one, otherwise
        // the most recently used device.
        if (isDongleWifiSsid){
            if (!deviceGroup.isEmpty()){
                LocalDevPublic.LocalDevice firstDev = deviceGroup.get(0);
                // The stored address is replaced by the value of this system property, or by the
                // given default when the property is unset.
                firstDev.ip = SysUtils.getProperty("debug.motou.dongle.ap.ip", "192.168.49.1");

                selectDevice(firstDev);
                LogEx.i(tag(),"selectDevice connet dongle ap , local not null");
            }else{
                LogEx.i(tag(),"selectDevice connet dongle ap , local null");
                // Passing true means listeners get onUnBind with the previous device if one was
                // current.
                setCurrentDevice(null, true);
            }
        }else {
            if (!deviceGroup.isEmpty()) {
                LocalDevPublic.LocalDevice selectDevice = null;
                //首先选择在线的
                LogEx.i(tag(),"selectDevice deviceGroup size :" + deviceGroup.size()
                        + " currentWifiSsid:" + currentWifiSsid);

                // This loop and its counter only log the probe results.
                int index = 0;
                for (ProbePublic.Device probeDev : detectDevices){
                    index ++;
                    LogEx.i(tag(),"---------- probe dongle index:" + index + " :" + probeDev.displayName);
                }
                LogEx.i(tag(),"---------- --------------");

                index = 0;
                // Local devices are checked in sorted order and the labeled break stops at the
                // first match. For example, local [A(current), B, C] with probes {C, B} selects B,
                // because A matches nothing and B is checked before C.
                outter:for (LocalDevPublic.LocalDevice dev : deviceGroup) {
                    LogEx.i(tag(),"---------- local dongle index:" + index + " :" + dev.toSortString());
                    index ++;
                    for (ProbePublic.Device probeDev : detectDevices){
                        // Compares a LocalDevice with a ProbePublic.Device through
                        // LocalDevice.equals.
                        if (dev.equals(probeDev)) {
                            //当前列表中，能匹配上的，表明在线
                            selectDevice = dev;
                            break outter;
                        }
                    }
                }
                if (selectDevice == null) {
                    //否则选择最近一次连接的那个
                    selectDevice = deviceGroup.get(0);
                    LogEx.i(tag(),"selectDevice not online, last is : " + selectDevice.displayName);
                }else{
                    LogEx.i(tag(),"selectDevice last online : " + selectDevice.displayName);
                }

                // Goes through selectDevice, so the chosen device gets a fresh lastTime and change
                // listeners fire, but bind listeners do not.
                selectDevice(selectDevice);
            } else {
                if (detectDevices != null && !detectDevices.isEmpty()){
                    LogEx.i(tag(),"selectDevice local null, Detected Devices size:" + detectDevices.size() + " : " + currentWifiSsid);
                }else{
                    LogEx.i(tag(),"selectDevice local null, Detected Devices null , currentWifiSsid:" + currentWifiSsid);
                }
                setCurrentDevice(null, true);
            }
        }
    }

    /**
     * Binding makes the device current with bind callbacks, then AddTask replaces any equal stored
     * entry with this object. It returns false only for null.
     */
    public boolean bindDevice(LocalDevPublic.LocalDevice device) {
        if (device == null) {
            LogEx.i(tag(),"bindDevice null ");
            return false;
        }
        LogEx.i(tag(),"bindDevice : " + device.toSortString());
        device.lastTime  = System.currentTimeMillis();
        setCurrentDevice(device, true);
        runOnThread(new AddTask(device));
        return true;
    }

    /**
     * Unlike bindDevice, this fires no bind callbacks. Its UpdateTask only refreshes lastTime on
     * entries already stored, so a device that is not in the list is never added.
     */
    public boolean selectDevice(LocalDevPublic.LocalDevice device) {
        if (device == null) {
            LogEx.i(tag(),"selectDevice null ");
            return false;
        }
        LogEx.i(tag(),"selectDevice : " + device);

        device.lastTime = System.currentTimeMillis();

        setCurrentDevice(device, false);
        runOnThread(new UpdateTask(device, false));
        return true;
    }

    private void setCurrentDevice(LocalDevPublic.LocalDevice device, boolean triggerBindCallback){
        // change is false only when both devices are non-null and equal. Null to null still counts
        // as a change, so change listeners get onChange(null) while triggerBindListener does
        // nothing.
        boolean change = !(device != null && mCurrentDevice != null && device.equals(mCurrentDevice));

        LocalDevPublic.LocalDevice lastDevice = mCurrentDevice;
        mCurrentDevice = device;


        // A missing deviceName is filled from the probe entry with the same IP. This happens even
        // when change is false, and the name is written into the passed object.
        if(device != null && TextUtils.isEmpty(device.deviceName)){
            List<ProbePublic.Device> detectedDevices = ProbeApiBu.api().getDetectedDevices();
            if (detectedDevices != null && mCurrentDevice != null){
                for (ProbePublic.Device detectedDev : detectedDevices) {
                    if (TextUtils.equals(detectedDev.getIp(), mCurrentDevice.ip)){
                        device.deviceName = detectedDev.deviceName;
                        break;
                    }
                }
            }
        }

        if (change){
            LogEx.i(tag(),"setCurrentDevice " + (device == null ? "null": (device.displayName + ":" + device.deviceName) )
                    + " bindAction:" + triggerBindCallback);

            // Bind listeners run before change listeners, all on the calling thread.
            if (triggerBindCallback){
                triggerBindListener(mCurrentDevice, lastDevice);
            }

            triggerDevChangeListener(mCurrentDevice);
        }
    }

    /**
     * A cleared selection reports onUnBind with the previous device. Any non-null device reports
     * onBind whatever was current before. Null to null reports nothing.
     */
    private void triggerBindListener(LocalDevPublic.LocalDevice device, LocalDevPublic.LocalDevice lastDevice){
        if (device == null && lastDevice != null) {
            for (LocalDevPublic.DevBindListener listener : mDevBindListeners) {
                listener.onUnBind(lastDevice);
            }
        } else if (device != null) {
            for (LocalDevPublic.DevBindListener listener : mDevBindListeners) {
                listener.onBind(device);
            }
        }
    }

    private void triggerDevChangeListener(LocalDevPublic.LocalDevice device){
        for (LocalDevPublic.DevChangeListener listener : mDevChangeListeners) {
            listener.onChange(device);
        }
    }

    /**
     * updateType is the changeType worked out in updateCurrentLocalDevFromDlna.
     */
    private void triggerDevUpdateListener(LocalDevPublic.LocalDevice device, int updateType){
        for (LocalDevPublic.DevChangeListener listener : mDevChangeListeners) {
            listener.onUpdate(device, updateType);
        }
    }

    public LocalDevPublic.LocalDevice getCurrentDevice() {
        return mCurrentDevice;
    }

    /**
     * Returns the stored entries in their stored order, not sorted and without moving the current
     * device to the front; the returned list holds the same device objects.
     */
    public LocalDevPublic.LocalDeviceGroup getLocalDeviceGroup(String currentMobileWifiSsid){
        LocalDevPublic.LocalDeviceGroup localDeviceGroup = new LocalDevPublic.LocalDeviceGroup();

        synchronized (this.dataLock){
            localDeviceGroup.bindDevices.addAll(this.dongleGroup.bindDevices);
        }

        return localDeviceGroup;
    }

    public List<LocalDevPublic.LocalDevice> getAllLocalDevices(){
        return getAllDevicesSortedByTime();
    }

    /**
     * Copies and sorts under the lock, then moves the current device to the front outside it.
     * remove uses equals, so an equal stored entry is replaced by the mCurrentDevice object. For
     * example, stored [B(200), A(100)] with current A gives [A, B]. A current device missing from
     * the stored list is still prepended.
     */
    private List<LocalDevPublic.LocalDevice> getAllDevicesSortedByTime() {
        final List<LocalDevPublic.LocalDevice> allDevices = new ArrayList<>();
        synchronized (this.dataLock) {
            LocalDevPublic.LocalDeviceGroup deviceGroup = new LocalDevPublic.LocalDeviceGroup();
            deviceGroup.bindDevices.addAll(dongleGroup.bindDevices);

            final List<LocalDevPublic.LocalDevice> bindList = new ArrayList<>();
            if (!deviceGroup.isEmpty()) {
                bindList.addAll(deviceGroup.bindDevices);
            }

            allDevices.addAll(sortByTime(bindList));
        }

        //把当前设备置顶
        if (mCurrentDevice != null){
            allDevices.remove(mCurrentDevice);
            allDevices.add(0, mCurrentDevice);
            LogEx.i(tag(),"getAllDevicesSortedByTime mCurrentDevice:" + mCurrentDevice.displayName);
        }

        return allDevices;
    }

    //通过时间排序
    private List<LocalDevPublic.LocalDevice> sortByTime(List<LocalDevPublic.LocalDevice> devices){
        final List<LocalDevPublic.LocalDevice> result = new ArrayList<>();
        result.addAll(devices);
        Collections.sort(result, sLocalDevComparator);
        return result;
    }

    /**
     * Listeners registered through registerSelectDevListener; contains keeps an equal listener
     * from being added twice.
     */
    private List<LocalDevPublic.DevBindListener> mDevBindListeners = new ArrayList<>();
    public void registerSelectDevListener(LocalDevPublic.DevBindListener listener){
        if (!mDevBindListeners.contains(listener)){
            mDevBindListeners.add(listener);
        }
    }
    public void unregisterSelectDevListener(LocalDevPublic.DevBindListener listener){
        mDevBindListeners.remove(listener);
    }

    /**
     * Listeners for onChange and onUpdate; equal listeners are added only once.
     */
    private List<LocalDevPublic.DevChangeListener> mDevChangeListeners = new ArrayList<>();
    public void registerDevChangeListener(LocalDevPublic.DevChangeListener listener){
        if (!mDevChangeListeners.contains(listener)){
            mDevChangeListeners.add(listener);
        }
    }
    public void unregisterDevChangeListener(LocalDevPublic.DevChangeListener listener){
        mDevChangeListeners.remove(listener);
    }

    /**
     * Returns false when nothing is current. Otherwise it clears the current device, firing
     * onUnBind and onChange(null), and queues removal of every equal stored entry.
     */
    public boolean unbindCurrentDevice() {
        if (mCurrentDevice == null){
            return false;
        }

        final LocalDevPublic.LocalDevice device = mCurrentDevice;
        LogEx.i(tag(),"removeDevice : " + device);
        setCurrentDevice(null, true);

        runOnThread(new RemoveTask(device));
        return true;
    }

    /**
     * Builds a new device from a DLNA client, stamped with the current time, without storing it.
     * deviceName comes from the probe entry with the same IP and stays unset if there is none.
     * client must be non-null because it is dereferenced at once.
     */
    public static LocalDevPublic.LocalDevice toDongleDevice(DeviceClient client){
        final LocalDevPublic.LocalDevice dev = new LocalDevPublic.LocalDevice();
        dev.lastTime = System.currentTimeMillis();
        dev.ip = client.getIp();
        dev.uuid = client.getDeviceUuid();
        dev.displayName = client.getFriendlyName();
        dev.version = client.getModelVersion();

        List<ProbePublic.Device> 	devices = ProbeApiBu.api().getDetectedDevices();
        if (devices != null)
        {
            for (ProbePublic.Device  probeDev:devices)
            {
                if (TextUtils.equals(probeDev.getIp(), client.getIp())){
                    dev.deviceName = probeDev.deviceName;
                    break;
                }
            }
        }

        return dev;
    }

    /**
     * Matches the client against the current device, copies its fields over on a change, queues
     * persistence and notifies update listeners. It returns true only when something changed. When
     * both uuids are present, the uuid decides the match; when either is empty, the IP decides.
     */
    public boolean updateCurrentLocalDevFromDlna(DeviceClient client){
        if (mCurrentDevice == null){
            LogEx.i(tag(),"updateCurrentLocalDevFromDlna, mCurrentDevice null");
            return false;
        }

        WifiStateManager.getInstance(LegoApp.ctx()).getConnectedSSID();

        boolean change = false;
        // update type: 3 = all, 2 = display name, 1 = version
        int changeType = 3;

        //兼容旧的
        boolean ipCheck = false;
        if (TextUtils.isEmpty(mCurrentDevice.uuid) || TextUtils.isEmpty(client.getDeviceUuid())){
            ipCheck = true;
        }
        boolean findUuid = TextUtils.equals(mCurrentDevice.uuid, client.getDeviceUuid());
        boolean findIp =  TextUtils.equals(mCurrentDevice.ip, client.getIp());

        boolean find = false;
        // Same IP and same uuid: only a new friendly name counts as a change here, with type 2.
        if (findIp && findUuid){
            find = true;

            if (!TextUtils.equals(mCurrentDevice.displayName, client.getFriendlyName())){
                mCurrentDevice.displayName = client.getFriendlyName();
                change = true;
                changeType = 2;
                LogEx.i(tag(),"updateCurrentLocalDevFromDlna, update display name");
            }

        }else if((findIp && ipCheck) || (findUuid && !ipCheck)){
            LogEx.i(tag(),"updateCurrentLocalDevFromDlna , update:" + mCurrentDevice.deviceName + ":" +mCurrentDevice.ip + ":" + mCurrentDevice.uuid);
            find = true;
            change = true;
        }

        if (find){
            // A version difference overrides the type to 1 even if the display name also changed.
            // With full match and nothing different, find stays true but the method returns false.
            if (!TextUtils.equals(mCurrentDevice.version, client.getModelVersion())){
                LogEx.i(tag(),"updateCurrentLocalDevFromDlna , update version from" + mCurrentDevice.version +" to " + client.getModelVersion());
                change = true;
                changeType = 1;
            }

            if (change){
                LogEx.i(tag(),"updateCurrentLocalDevFromDlna, triggerChangeListener");
                // All four fields are overwritten, but UpdateTask with updateId=true copies only
                // lastTime and ip onto the stored equal entries.
                mCurrentDevice.ip = client.getIp();
                mCurrentDevice.uuid = client.getDeviceUuid();
                mCurrentDevice.displayName = client.getFriendlyName();
                mCurrentDevice.version = client.getModelVersion();

                runOnThread(new UpdateTask(mCurrentDevice, true));
                // Listeners are told on the calling thread before the queued save has run.
                triggerDevUpdateListener(mCurrentDevice, changeType);
                return true;
            }
        }

        return false;
    }

    /*监听设备设置子信息*/
    private DevInfocallback systemInfoCallback = new DevInfocallback() {
        @Override
        public void onGetSystemInfo(DevSystemInfo newInfo) {
            if (newInfo == null){
                return;
            }

            DevSystemInfo info = null;
            if (mCurrentDevice != null){
                info = mCurrentDevice.getSystemInfo();
            }

            if (info == null || !TextUtils.equals(info.getOriMsg(), newInfo.getOriMsg())){
                final String ssid = WifiStateManager.getInstance(context).getConnectedSSID();
                // Captured so the queued task updates this device even if the current device
                // changes before the task runs.
                final LocalDevPublic.LocalDevice current = mCurrentDevice;
                if (current == null){
                    LogEx.i(tag(),"onGetSystemInfo mCurrentDevice null");
                    return;
                }

                LogEx.i(tag(),"onGetSystemInfo ssid:" + ssid + " system info : " + newInfo.getOriMsg());

                final DevSystemInfo systemInfo = newInfo;
                //保存到本地
                runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        LocalDevPublic.LocalDevice foundDev = null;
                        synchronized (dataLock){
                            // The equal stored entry is updated too, because it may be a different
                            // object from current, and only dongleGroup is serialized.
                            for (LocalDevPublic.LocalDevice dev: dongleGroup.bindDevices) {
                                if (dev != null && current.equals(dev)){
                                    foundDev = dev;
                                    break;
                                }
                            }
                        }

                        if (foundDev != null) {
                            LogEx.i(tag(),"onGetSystemInfo save to " + foundDev.displayName);
                            foundDev.settingInfo = systemInfo.getOriMsg();
                        }
                        current.settingInfo = systemInfo.getOriMsg();

                        saveLocal();
                    }
                });
            }
        }
    };

    /**
     * Every read or change of dongleGroup.bindDevices in this class happens inside this lock.
     * mCurrentDevice and the listener lists are not covered by it.
     */
    private final Object dataLock = new Object();

    /**
     * In-memory copy of the preference data. Its membership changes only inside actions queued
     * through runOnThread.
     */
    private LocalDevPublic.LocalDeviceGroup dongleGroup = new LocalDevPublic.LocalDeviceGroup();

    /**
     * Removes every stored entry equal to the device, then saves even if nothing matched.
     */
    private class RemoveTask implements Runnable{
        private LocalDevPublic.LocalDevice device;

        public RemoveTask(LocalDevPublic.LocalDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            synchronized (dataLock){
                final LocalDevPublic.LocalDevice updateDevice = device;

                Iterator<LocalDevPublic.LocalDevice> iterator = dongleGroup.bindDevices.iterator();
                while(iterator.hasNext()){
                    LocalDevPublic.LocalDevice dev = iterator.next();
                    if (updateDevice.equals(dev)){
                        LogEx.i(tag(),"RemoveTask, find exist:" + dev);
                        iterator.remove();
                    }
                }
            }
            saveLocal();
        }
    }

    /**
     * Removes every equal stored entry and appends the given object, so there is one entry per
     * device, holding the newest bound object. The position at the end does not matter because
     * reads sort by lastTime.
     */
    private class AddTask implements Runnable{
        private LocalDevPublic.LocalDevice device;

        public AddTask(LocalDevPublic.LocalDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            synchronized (dataLock){
                final LocalDevPublic.LocalDevice updateDevice = device;
                LogEx.i(tag(),"AddTask, targetDevice:" + updateDevice.ip+":" + updateDevice.deviceName);

                //remove module
                boolean findExist = false;
                if (dongleGroup.bindDevices != null) {
                    Iterator<LocalDevPublic.LocalDevice> iterator = dongleGroup.bindDevices.iterator();
                    while (iterator.hasNext()) {
                        LocalDevPublic.LocalDevice dev = iterator.next();
                        if (dev != null && dev.equals(updateDevice)) {
                            LogEx.i(tag(),"AddTask step1, find device bind in , remove " + dev.ip+":" + dev.deviceName);
                            iterator.remove();
                            findExist = true;
                        }
                    }
                }

                if (!findExist) {
                    LogEx.i(tag(),"AddTask step1, not find device in history");
                }

                dongleGroup.bindDevices.add(device);

                LogEx.i(tag(),"AddTask step2, find exist group");
            }
            saveLocal();
        }
    }

    /**
     * Copies lastTime, and ip when updateId is set, onto every equal stored entry and then saves.
     * A device with no stored match is not added.
     */
    private class UpdateTask implements Runnable{
        private LocalDevPublic.LocalDevice device;
        private boolean updateId;

        public UpdateTask(LocalDevPublic.LocalDevice updateDev, boolean updateId) {
            this.device = updateDev;
            this.updateId = updateId;
        }

        @Override
        public void run() {
            synchronized (dataLock){
                LocalDevPublic.LocalDevice updateDevice = device;

                LogEx.i(tag(),"UpdateTask, targetDevice:" + updateDevice.ip+":" + updateDevice.deviceName);

                for (LocalDevPublic.LocalDevice dev: dongleGroup.bindDevices) {
                    if (dev != null && dev.equals(updateDevice)){
                        LogEx.i(tag(),"UpdateTask find device: " + " dev:" + dev.ip + ":" + dev.deviceName );

                        dev.lastTime = updateDevice.lastTime;
                        if (updateId){
                            dev.ip = updateDevice.ip;
                        }
                    }
                }
            }
            saveLocal();
        }
    }

    /**
     * Replaces the in-memory list with the stored JSON. A missing or empty value leaves the list
     * empty. The list is cleared before parsing, so a parse exception is logged and also leaves it
     * empty.
     */
    private void readFromLocal(){
        try {
            final String devicesJson = SpMgr.getInst().foreverSp().getString(SP_KEY, null);
            synchronized (dataLock){
                dongleGroup.bindDevices.clear();

                if (!TextUtils.isEmpty(devicesJson)){
                    LocalDevPublic.LocalDeviceGroup deviceGroup = JSONObject.parseObject(devicesJson, LocalDevPublic.LocalDeviceGroup.class);

                    if (deviceGroup != null && deviceGroup.bindDevices != null){
                        dongleGroup.bindDevices.addAll(deviceGroup.bindDevices);
                    }
                }
                LogEx.i(tag(),"readFromLocal bindDevices size:" + dongleGroup.bindDevices.size());

                int index = 0;
                for (LocalDevPublic.LocalDevice dev : dongleGroup.bindDevices){
                    LogEx.i(tag(),"------ device " + index + " :" + dev.displayName + ":" + dev.ip + ":" + dev.lastTime);
                    index++;
                }
            }
        }catch (Exception e){
            Log.e(TAG, "readFromLocal", e);
        }
    }

    /**
     * Serializes a snapshot under the lock and writes it outside the lock with commit, a
     * synchronous write run on the worker thread. Failures are only logged.
     */
    private void saveLocal(){
        try {
            final String devicesJson;
            synchronized (dataLock){
                LocalDevPublic.LocalDeviceGroup exportGroup = new LocalDevPublic.LocalDeviceGroup();
                exportGroup.bindDevices.addAll(dongleGroup.bindDevices);

                devicesJson = toJson(exportGroup);
            }
            SpMgr.getInst().foreverSp().edit().putString(SP_KEY, devicesJson).commit();

        }catch (Exception e){
            Log.e(TAG, "saveLocal", e);
        }
    }

    private String tag(){
        return TAG;
    }

    /**
     * Every background step of this class (loading, add, update, remove and the system-info save)
     * is handed to SingleThread.run.
     */
    private void runOnThread(Runnable action){
        SingleThread.run(action);
    }

    private void runUIThread(Runnable action){
        runUIThread(action, 0);
    }

    /**
     * Posts to the main looper through the lazily created handler.
     */
    private void runUIThread(Runnable action, int delayMS){
        if (mUIHandler == null){
            mUIHandler = new Handler(Looper.getMainLooper());
        }

        mUIHandler.post(action);
    }

    /**
     * fastjson output here is what readFromLocal parses back into a LocalDeviceGroup.
     */
    private static String toJson(Object obj){
        return JSON.toJSONString(obj);
    }
}
