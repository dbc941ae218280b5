/*
 * Keeps one shared client session with a remote input-boost server and reports to listeners
 * whether it is available and which app the server currently shows. connect() builds a fresh
 * IbConn and sends a hello packet once connected. The hello response supplies a version and a
 * session id that later packets carry, then triggers the module-info request, the mode command and
 * the keep-alive loop before listeners hear onAvailable. A link error stops keep-alive, closes the
 * link, reports unavailability and starts a retry task that reconnects to the stored address every
 * five seconds until connected. All timers share one Handler created with the instance.
 */
package com.yunos.tvhelper.inputboost.biz.main;

import android.os.Handler;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.inputboost.biz.main.comm.IbConn;
import com.yunos.tvhelper.inputboost.biz.main.packet.BaseIbPacket;
import com.yunos.tvhelper.inputboost.biz.main.packet.IbPacket;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class IB implements IbPublic.IIB {

    private String tag() {
        return LogEx.tag(this);
    }

    private static IB mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new IB();
    }

    /**
     * mInst is cleared before closeObj runs, so haveInst() already returns false while the old
     * instance disconnects and notifies its listeners.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            IB tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    /**
     * Creates the instance on first use; that first call must come from a thread with a Looper,
     * because construction builds a Handler.
     */
    public static IB getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    /**
     * Fires only for a non-empty app that differs from the last one ignoring case; since mCurApp
     * starts as "", the first valid app always notifies, and "Foo" then "foo" notifies once. The
     * listener copy lets a callback unregister itself without breaking the loop.
     */
    private void onClientApp(String app) {
        if (StrUtil.isValidStr(app) && !mCurApp.equalsIgnoreCase(app)) {
            mCurApp = app;

            Object[] listeners = mIbListeners.toArray();
            for (Object obj : listeners) {
                ((IbPublic.IIbListener) obj).onClientApp(app);
            }
        }
    }

    private IB() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        disConnect();
    }

    private IbConn mIbConn = null;
    private String mSrvIp = null;
    private int mSrvPort = 0;

    private class RetryConnectTask implements Runnable {
        private boolean retryConnect = false;

        @Override
        public void run() {
            // After connect() the new link is still connecting, so the second check reposts the
            // task five seconds later; a failed attempt's onConnect also removes and reposts it,
            // leaving a single pending copy.
            if (retryConnect && !mIbConn.isConnected()) {
                connect(mSrvIp, mSrvPort);
            }

            if (retryConnect && mIbConn != null && !mIbConn.isConnected()) {
                mIbHandler.postDelayed(this, 5 * 1000);
            }
        }

        /**
         * Only clears the flag; a run that is already posted still executes, but both checks then
         * fail, so it neither connects nor reposts.
         */
        public void stop() {
            retryConnect = false;
        }

        public void start() {
            retryConnect = true;
        }
    }

    private class KeepAliveTask implements Runnable {
        private boolean keepAlive = true;

        @Override
        public void run() {
            LogEx.v(tag(), String.format("send keep alive packet at %d.", System.currentTimeMillis()));

            // Type 0 with the session id from the hello response and an empty body.
            final IbPacket pak = new IbPacket(0, mPakcetReserve, mPacketHelloId,
                    new byte[0]);
            if (mIbConn != null) {
                // sendPacket drops the packet when the link is not connected.
                mIbConn.sendPacket(pak);
            }

            // stop() only clears the flag, so a run already posted still sends one packet but does
            // not reschedule.
            if (keepAlive) {
                mIbHandler.postDelayed(this, 15 * 1000);
            }
        }

        public void stop() {
            keepAlive = false;
        }

        public void start() {
            keepAlive = true;
        }
    }

    private IbConn.IIbOnConnect mOnConnectListener = new IbConn.IIbOnConnect() {
        @Override
        public void onConnect(boolean success) {
            if (success) {
                // The link listener is registered only after success, so packets and errors reach
                // IB from this point on.
                mIbConn.registerConnListener(mIbLinkListener);
                LogEx.i(tag(), String.format("connect to server %s:%d success.",
                        mSrvIp, mSrvPort));

                // The hello goes out with session id 0 because sid only becomes known from its
                // response, type 268435457.
                IbPacket helloPacket = new IbPacket(1, mPakcetReserve, 0,
                        new byte[0]);
                mIbConn.sendPacket(helloPacket);

            } else {
                LogEx.e(tag(), String.format("connect to server %s:%d error.",
                        mSrvIp, mSrvPort));

                if (mIbConn != null) {
                    mIbConn.unregisterConnectionListenerIf(mIbLinkListener);
                }

                // removeCallbacks before posting keeps at most one retry pending; the first retry
                // fires five seconds after the failure.
                mIbHandler.removeCallbacks(mRetryConnectTask);
                mRetryConnectTask.start();
                mIbHandler.postDelayed(mRetryConnectTask, 5 * 1000);
            }
        }
    };

    IbConn.IIbConnListener mIbLinkListener = new IbConn.IIbConnListener() {
        @Override
        public void onRecvPacket(BaseIbPacket packet) {
            if (!(packet instanceof IbPacket)) {
                LogEx.e(tag(), "packet is not an instance of IbPacket.");
                return;
            }

            IbPacket ibPak = (IbPacket) packet;
            // Packet types are compared as decimal ints; 268435457 is 0x10000001 and 268435456 is
            // 0x10000000.
            switch (ibPak.getType()) {
                // hello response
                case 268435457:
                    processHelloResponse(ibPak);
                    break;

                // keep-alive response
                case 268435456:
                    processKeepAliveResponse(ibPak);
                    break;

                // current app notification
                case 274:
                    processCurrentAppNotification(ibPak);

                default:
                    break;
            }
        }

        @Override
        public void onError() {
            // Called by IbConn.notifyConnErr after the link is already in error state; the retry
            // is posted after one second, not the five seconds used after a failed connect.
            LogEx.e(tag(), String.format("connection(%s:%d) reports error.",
                            mSrvIp, mSrvPort));

            // 停止心跳定时器
            mKeepAliveTask.stop();

            // 开启尝试连接
            mIbHandler.removeCallbacks(mRetryConnectTask);

            mRetryConnectTask.start();

            mIbHandler.postDelayed(mRetryConnectTask, 1000);

            // Unregistering and closing leave mIbConn non-null but closed; the retry task's next
            // connect() replaces it.
            mIbConn.unregisterConnectionListenerIf(this);
            // 关闭当前连接
            mIbConn.closeObj();

            // 通知IB不可用
            notifyAvailable(false);
        }
    };

    /**
     * Any previous link is closed first, dropping its socket and listeners. If the IbConn
     * constructor throws, mIbConn stays null and no attempt is made, but the address is still
     * stored for later use.
     */
    public void connect(String srvIp, int srvPort) {
        if (mIbConn != null) {
            mIbConn.closeObj();
            mIbConn = null;
        }
        try {
            mIbConn = new IbConn();
        } catch (IOException e) {
            e.printStackTrace();
            LogEx.i(tag(), "connect IOException :" + e.getMessage());
        }

        mSrvIp = srvIp;
        mSrvPort = srvPort;

        if (mIbConn != null) {
            mIbConn.connect(mSrvIp, mSrvPort, mOnConnectListener);
        }
    }

    /**
     * Stops both timers, drops the link and reports unavailable even when nothing was connected;
     * only mSrvIp is cleared, mSrvPort keeps its value.
     */
    public void disConnect() {
        mKeepAliveTask.stop();
        mRetryConnectTask.stop();
        mIbHandler.removeCallbacks(mRetryConnectTask);
        if (mIbConn != null) {
            mIbConn.unregisterConnectionListenerIf(mIbLinkListener);
            mIbConn.closeObj();
            mIbConn = null;
        }
        mSrvIp = null;
        notifyAvailable(false);
    }

    private String mVer;

    /**
     * Scales the decimal version string by 100 and truncates, e.g. "2.5" gives 250. Call it only
     * after a hello response has set mVer, since Float.parseFloat throws on null.
     */
    public int getVer() {
        return (int) (Float.parseFloat(mVer) * 100);
    }

    /**
     * Session id from the hello response's "sid"; zero until then and passed as the third field of
     * every later packet.
     */
    private int mPacketHelloId = 0;
    private IbPublic.IbMode mIbMode = IbPublic.IbMode.DEFAULT;

    private KeepAliveTask mKeepAliveTask = new KeepAliveTask();
    /**
     * new Handler() binds to the Looper of the constructing thread, so every timer task runs on
     * that thread.
     */
    private Handler mIbHandler = new Handler();
    private RetryConnectTask mRetryConnectTask = new RetryConnectTask();
    /**
     * Random value in [0, 0x3fffffff), fixed for this instance and placed in every outgoing
     * packet.
     */
    private int mPakcetReserve = new Random().nextInt(0x3fffffff);

    /**
     * A missing or empty "ver", or a missing "sid", returns early, so keep-alive never starts and
     * availability is not reported. Otherwise the first keep-alive is sent after ten seconds and
     * then every fifteen.
     */
    private void processHelloResponse(IbPacket packet) {
        final JSONObject json;
        try {
            json = new JSONObject(new String(packet.getBody(), 0, packet.getBodyLength()));

            mVer = json.getString("ver");
            if (!StrUtil.isValidStr(mVer)) {
                throw new JSONException("invalid ib version");
            }
            mPacketHelloId = json.getInt("sid");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        LogEx.v(tag(), String.format("version code : %s (%d), sid: %X",
                mVer, getVer(), mPacketHelloId));

        sendModuleInfoRequest();

        mKeepAliveTask.start();
        mIbHandler.postDelayed(mKeepAliveTask, 10 * 1000);

        notifyAvailable(true);
    }

    /**
     * Only logs; no state records whether keep-alives are answered.
     */
    private void processKeepAliveResponse(IbPacket packet) {
        LogEx.v(tag(), String.format("receive keepalive response at %d. type: 0x%08X, size: %d, body: %s",
                System.currentTimeMillis(),
                packet.getType(),
                packet.getBodyLength(),
                new String(packet.getBody())));
    }

    private void processCurrentAppNotification(IbPacket packet) {
        String curApp = null;

        JSONObject json = null;
        try {
            // Parses every body byte except the last one as JSON text.
            json = new JSONObject(new String(packet.getBody(), 0, packet.getBodyLength() - 1));
            curApp = json.getString("cur_app");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // json is null only when the body failed to parse; if "cur_app" is missing, curApp stays
        // null and is still handed to onClientApp, which checks it with StrUtil.
        if (json == null) {
            LogEx.e(tag(), "parse rsp current app packet body error.");
            return;
        }

        LogEx.v(tag(), String.format("current app name : %s", curApp));

        onClientApp(curApp);
    }

    /**
     * Sends the type 8 request, then re-sends the stored mode, so each new session gets the mode
     * chosen earlier.
     */
    private void sendModuleInfoRequest() {
        mIbConn.sendPacket(new IbPacket(8,
                mPakcetReserve, mPacketHelloId, new byte[0]));

        sendChangeModeCmd();
    }

    private void sendChangeModeCmd() {
        sendCmd(280, String
                .format(Locale.US, "[%d]", mIbMode.mVal));
    }

    /**
     * Dropped without notice unless connected; payload must be non-null and is encoded with the
     * platform default charset.
     */
    public void sendCmd(int cmd, String payload) {
        if (mIbConn != null && mIbConn.isConnected()) {
            IbPacket pak = new IbPacket(cmd, mPakcetReserve, mPacketHelloId, payload.getBytes());
            mIbConn.sendPacket(pak);
        }
    }

    /**
     * Example: ax=3, ay=-1, aw=0 sends "[3,-1,0]" as a packet of type phoneMsg; Locale.US keeps
     * the digits ASCII.
     */
    public void sendSensorCmd(int phoneMsg, int ax, int ay, int aw) {
        String data = String.format(Locale.US, "[%d,%d,%d]", ax, ay, aw);
        sendCmd(phoneMsg, data);
    }

    private LinkedList<IbPublic.IIbListener> mIbListeners = new LinkedList<IbPublic.IIbListener>();

    @Override
    public void registerIbListeners(IbPublic.IIbListener listener) {
        // Registering the same listener twice fails the assertion, as does unregistering one that
        // was never added.
        AssertEx.logic(!mIbListeners.contains(listener));
        mIbListeners.add(listener);
    }

    @Override
    public void unregisterIbListeners(IbPublic.IIbListener listener) {
        AssertEx.logic(mIbListeners.contains(listener));
        mIbListeners.remove(listener);
    }

    private String mCurApp = "";

    @Override
    public void changeMode(IbPublic.IbMode mode) {
        mIbMode = mode;
        sendCmd(280, String.format(Locale.US, "[%d]", mode.mVal));
    }

    public interface IIBInfoListener {
        void onAvailable();

        void onUnavailabe();
    }

    /**
     * Runs over a copy so listeners may unregister during the callback; it fires on every call,
     * even when availability did not change.
     */
    private void notifyAvailable(boolean bool) {
        Object[] listeners = mIbInfoListeners.toArray();
        for (Object obj : listeners) {
            if (bool) {
                ((IIBInfoListener) obj).onAvailable();
            } else {
                ((IIBInfoListener) obj).onUnavailabe();
            }
        }
    }

    private LinkedList<IIBInfoListener> mIbInfoListeners = new LinkedList<IIBInfoListener>();

    public void registerIbInfoListener(IIBInfoListener listener) {
        AssertEx.logic(!mIbInfoListeners.contains(listener));
        mIbInfoListeners.add(listener);
    }

    public void unregisterListener(IIBInfoListener listener) {
        AssertEx.logic(mIbInfoListeners.contains(listener));
        mIbInfoListeners.remove(listener);
    }
}
