/*
 * Assorted helpers: dp-to-pixel conversion, bold text, matching a cast device against a local
 * device, duration formatting, score and null-string checks, sharing a screenshot, mapping known
 * media folder names to localized labels, and ordering renderer devices so own and MagicBox ones
 * come first. One static map, filled when the class loads, backs the folder labels.
 */
package com.taobao.motou.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.youku.dlnadmc.api.DmrDevice;
import com.yunos.lego.LegoApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {

    /**
     * Filled once in the static block from string resources, so ResUtils must be able to read
     * resources when this class first loads.
     */
    private static Map<String, String> mDirNameToDispalyName = new HashMap<String, String>();

    static {
        mDirNameToDispalyName.put("WeiXin", ResUtils.getString(R.string.weixin));
        mDirNameToDispalyName.put("Alipay", ResUtils.getString(R.string.Alipay));
        mDirNameToDispalyName.put("Camera", ResUtils.getString(R.string.camera));
        mDirNameToDispalyName.put("video_dir_name", ResUtils.getString(R.string.local_video));
        mDirNameToDispalyName.put("Screenshots", ResUtils.getString(R.string.screen_shots));
        mDirNameToDispalyName.put("news_article", ResUtils.getString(R.string.news_article));
    }

    public static int dp2px(float dpValue) {
        Context context = LegoApp.ctx();
        if(context == null) {
            // Without a context, 1 dp is treated as 1 px.
            return Math.round(dpValue);
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 10 dp at density 2.75 gives 27.5 + 0.5, which becomes
        // 28.
        return (int) (dpValue * scale + 0.5);
    }

    public static void setTextBold(TextView tv, boolean bold) {
        if(tv == null) {
            return;
        }

        try {
            Paint tp = tv.getPaint();
            if(tp != null) {
                // Fake bold thickens the stroke of the current typeface; any failure is ignored.
                tp.setFakeBoldText(bold);
            }
        } catch (Throwable t) {

        }
    }

    public static boolean isSameDevice(DeviceClient dev, LocalDevPublic.LocalDevice device) {
        if(dev == null || device == null) {
            return false;
        }

        // A non-empty uuid decides alone; the IP compares only when the uuid is empty, and an
        // empty IP never matches.
        if(!TextUtils.isEmpty(device.uuid)) {
            return device.uuid.equals(dev.getDeviceUuid());
        } else {
            return !TextUtils.isEmpty(device.ip)  && device.ip.equals(dev.getIp());
        }
    }

    public static String getDuration(long duration) {
        // Milliseconds to whole seconds, truncating: 61999 ms becomes 61 s.
        return foramtDuration((int)(duration / 1000));
    }

    public static boolean validateScore(String score) {
        if(TextUtils.isEmpty(score)) {
            return false;
        } else if("0.0".equals(score)) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 格式化从秒数为时间串: xx小时xx分xx秒
     */
    public static String foramtDuration(int seconds) {
        // For 3725 s: minutes 62, then hours 1 and minutes 2, and seconds 5; under an hour, hours
        // stay 0.
        int hours = 0, minutes = 0;
        if (seconds / 60 > 0) {
            minutes = seconds / 60;
            if (minutes / 60 > 0) {
                hours = minutes / 60;
                minutes = minutes % 60;
            }
        }
        seconds = seconds % 60;

        return ResUtils.getString(R.string.play_duration, hours, minutes, seconds);
    }


    public static void shareScreen(String srcPath) {
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(srcPath)));
        intent.setType("image/*");
        AppUtil.startActivity(Intent.createChooser(intent, ""));
    }


    static public boolean isStrNull(String str)
    {
        if (TextUtils.isEmpty(str))
        {
            return true;
        }

        // The literal text "null", in any case, also counts as null.
        if (str.equalsIgnoreCase("null"))
        {
            return true;
        }

        return false;
    }

    public static String getDisplayName(String dirName) {
        String displayName = mDirNameToDispalyName.get(dirName);
        // Unknown folder names, or mapped ones with empty labels, fall back to the folder name
        // itself.
        return !TextUtils.isEmpty(displayName) ? displayName : dirName;
    }

    public static boolean currentIsOwnDevice() {
        boolean result = false;
        DeviceClient curDevClient = DevBridgeManager.getInstance().getDeviceBridge().getPollDevice();
        // Only a DmrDevice client can report ownership; any other or missing poll device gives
        // false.
        if(curDevClient != null && curDevClient.getClient() instanceof DmrDevice) {
            result = ((DmrDevice)curDevClient.getClient()).isOwnDevice();
        }

        return result;
    }
    
    public static void sortDrmDevices(List<DmrDevice> devices) {
        if (ListUtil.isEmpty(devices)) {
            return;
        }
        
        List<DmrDevice> sortedDevices = new ArrayList<DmrDevice>();
        DmrDevice device;        
        // Walks from last to first, so front insertions keep own and MagicBox devices in their
        // original order while the others end up reversed: [A, B(own), C, D(MagicBox)] becomes [B,
        // D, C, A]. Null entries are dropped.
        for (int i = ListUtil.getListCount(devices) -1; i >= 0; i--) {
            device = devices.get(i);
            if (null == device) {
                continue;
            }
            
            if (device.isOwnDevice()) {
                sortedDevices.add(0, device);
            } else {
                if (isMagicBox(device)) {
                    sortedDevices.add(0, device);
                } else {
                    sortedDevices.add(device);
                }
            }      
        }
        
        // Refilled in place, so the caller's own list reference sees the new order.
        devices.clear();
        devices.addAll(sortedDevices);
    }
    
    public static boolean isMagicBox(DmrDevice device) {
        return null != device 
            && !TextUtils.isEmpty(device.getModelName())
            && device.getModelName().startsWith("MagicBox");
    }
}
