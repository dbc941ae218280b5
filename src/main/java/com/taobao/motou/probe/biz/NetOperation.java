/*
 * Probes the local Wi-Fi network with UDP multicast, subnet broadcast and unicast, the kernel ARP
 * table, shell pings and HTTP captive-portal checks. The constructor acquires a Wi-Fi multicast
 * lock that releaseResource must give back. tvHelperSendMCandACK starts a multicast sender and two
 * receive threads that share dongleDeviceList under DeviceListLock, and each of them stops once
 * tvHelperTimeoutTrigger turns true; callers read the result through tvhelperGetDeviceList. The
 * dongle receive loops instead set boolean flags that dongleNetworkUnicastIsOK and
 * dongleCheckReceiveDlnaReply poll, until triggerStopReceiveMCForDongle ends them. Portal
 * detection runs three HTTP checks on their own threads and takes the first definite answer.
 */
package com.taobao.motou.probe.biz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.taobao.motou.probe.api.ProbePublic;
import com.taobao.motou.share.util.SysUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/*
*
* 网络相关操作
* 1.获取Dns MAC 地址
* 2.TV助手扫描
*
*
*
* */


public class NetOperation {

    private Context    mcontext;
    private WifiManager wifiManager;
    /**
     * Held from construction until releaseResource; Android Wi-Fi filters out incoming multicast
     * packets unless such a lock is held, so the multicast receive loops depend on it.
     */
    private WifiManager.MulticastLock multicastLock;
    //tvhelper multicast
    private int multiCastPort = 15342;
    /**
     * Group port that tvHelperMCastServer joins and listens on for replies carrying the dongle
     * header; multiCastPort above is where the sender thread of tvHelperSendMCandACK multicasts
     * its own message.
     */
    private int dongleSendmultiCastPort = 15422;

    /**
     * Destination port of the tvHelp message, both when it is broadcast and when it answers a
     * sender, and the port dongleUdpServer listens on.
     */
    private final int DONGLE_RECEIVE_PORT_NUM   = 16077;
    /**
     * Port tvHelperUdpServer binds for unicast replies, and the destination port of the test
     * packets in sendDataToLocalNet.
     */
    private final int DONGLE_SEND_PORT_NUM      = 16088;
    /**
     * Bound by dongleUdpServer1, and by tvhelperUnicastSend as its local port and its default
     * destination port.
     */
    private final int DONGLE_RECEIVE_PORT_NUM1   = 16020;

    /**
     * Read once when the object is built; the system property replaces the default group for both
     * sending and joining.
     */
    private final String broadcastIP = SysUtils.getProperty("debug.motou.probe.group", "239.255.255.250");

    /**
     * Set by the polling loop of tvHelperSendMCandACK when a listed device matches searchDevice;
     * reset by the sender thread when it starts.
     */
    private boolean  hasReceiveMultiCastReply = false;
    /**
     * Set by either dongle receive loop when a matching message arrives; polled by
     * dongleNetworkUnicastIsOK.
     */
    private boolean  dongleHasReceiveUnicast = false;
    private boolean  dongleHasReceiveDlnaReply = false;
    /**
     * Stays -1 until a portal check thread gets an answer: 0 means no portal, 1 means portal.
     */
    private int  whetherNeedDoPortal = -1;
    /**
     * Per-check results for checkWhetherNeedDoPortal, indexed like its URL array: -2 still
     * running, -1 both attempts failed, 0 or 1 the answer. checkWhetherNeedDoPortal uses the first
     * three slots.
     */
    private int []  exceptionIndex = {0, 0, 0, 0, 0, 0};

    /**
     * dongleStopSocketThread sets this true; the dongle receive loops test it after each receive
     * or 3 s timeout.
     */
    private AtomicBoolean triggerStopReceiveMCForDongle = new AtomicBoolean(false);
    /**
     * true means no discovery run is active. tvHelperSendMCandACK flips it to false to start its
     * threads and back to true to stop them, and settvHelperThreadExit can end a run early.
     */
    private AtomicBoolean tvHelperTimeoutTrigger = new AtomicBoolean(true);
    private boolean dongleRecSocketThreadIsRunning = false;
    private boolean dongleHasReceiveMCast = false;
    /**
     * Incoming packets count as device replies only when they contain dongleHeadString; outgoing
     * messages start with tvHelpHeader, which dongleUdpServer looks for in what it receives.
     */
    private final String dongleHeadString = "dongle_MagicCast";
    private final String tvHelpHeader     = "tvHelp";
    private String dlnaCheckMessage = "";
    private String tvhelpInfo  = "";
    /**
     * Guards dongleDeviceList, which the unicast and multicast receive threads rewrite while the
     * caller of tvHelperSendMCandACK reads it.
     */
    private ReadWriteLock DeviceListLock = new ReentrantReadWriteLock();

    public final String tvHelpHeaderReplyForDLNA    = "dlnaDevice";
    /**
     * Raw /proc/net/arp lines gathered by the ARP-based checks; each check clears it before
     * refilling.
     */
    public ArrayList<String> arpList = new ArrayList<String>();
    private ArrayList<ProbePublic.Device> dongleDeviceList = new ArrayList<ProbePublic.Device>();



    /**
     * Acquires the multicast lock at once, so each instance needs one matching releaseResource
     * call when it is done.
     */
    public NetOperation(Context context, WifiManager fiManager){
        mcontext = context;
        wifiManager = fiManager;
        multicastLock = wifiManager.createMulticastLock("multicast.test");
        multicastLock.acquire();
    }


    public void releaseResource(){
        multicastLock.release();
    }

    /**
     * Takes the lowest byte as the first octet, the order Wi-Fi APIs use for IPv4 ints: 0x0501A8C0
     * gives 192.168.1.5.
     */
    private String intToIp(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) +
                "." + (ip >> 24 & 0xFF);
    }

    /**
     * Big-endian, highest byte first: 0x0A000001 gives {10, 0, 0, 1}.
     */
    public static byte[] intToBytes(int value)
    {
        byte[] src = new byte[4];
        src[3] = (byte) ((value)&0xFF);
        src[2] = (byte) ((value>>8)&0xFF);
        src[1] = (byte) ((value>>16)&0xFF);
        src[0] = (byte) ((value>>24)&0xFF);
        return src;
    }


    //get dns mac address
    private String getDnsMac(){
        // Returns the BSSID of the access point Wi-Fi is connected to, read through a helper
        // around WifiInfo; an empty string when there is no Wi-Fi network info, no connection or
        // no connection info.
        ConnectivityManager connManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(info==null)
        {
            LogUtil.i("NetworkInfo info is null!");
            return "";
        }
        if (info.isConnected())
        {

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo!=null)
            {
                return com.youku.aop.assist.tools.WifiInfo.getBSSID(wifiInfo);
            }else{
                LogUtil.i("empty wifiInfo");
                return "";
            }
        }
        return "";
    }

    /**
     * Gateway address from the DHCP lease in dotted form; checkLocalnetworkWhetherIsIsolation uses
     * it to drop the gateway's own ARP entry.
     */
    private String getWifiRouteIPAddress(){
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        String routeIPAddress = Formatter.formatIpAddress(dhcpInfo.gateway);
        LogUtil.d("wifi route ip："+ routeIPAddress);
        return routeIPAddress;
    }

    private InetAddress getBroadcastAddress() throws IOException {
        try {
            // A non-empty debug property replaces the computed address.
            String broadcastSetting = SysUtils.getProperty("debug.motou.probe.broadcast", "");
            if (!broadcastSetting.isEmpty()) {
                return InetAddress.getByName(broadcastSetting);
            }
            DhcpInfo dhcp = wifiManager.getDhcpInfo();
            if(dhcp==null)
            {
                System.out.println("Could not get broadcast address");
                return null;
            }

            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            byte[] quads = new byte[4];
            // Low byte first, matching the order of the DHCP ints.
            for (int k = 0; k < 4; k++)
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            return InetAddress.getByAddress(quads);
        }
        catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Encodes data as UTF-8 and sends one datagram; a null socket is only logged and send errors
     * are swallowed, so a failed send is simply lost.
     */
    private void sendTo(DatagramSocket socket, int port, String data, InetAddress hostname) {
        if(socket==null)
        {
            LogUtil.d("sendTo: soucket is null");
            return;
        }
        try{
            byte[] bytes = data.getBytes("utf8");
            socket.send(new DatagramPacket(bytes, bytes.length, hostname,port));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /*
    * send data(test) to local network
    * */
    public void sendDataToLocalNet(){
        // Sends a 4-byte UDP datagram to every host .1 to .253 of the device's /24; each send
        // makes the kernel resolve that address, so hosts that answer ARP appear in /proc/net/arp,
        // which checkLocalnetworkWhetherIsIsolation reads next. Returns quietly when Wi-Fi is not
        // connected.
        ConnectivityManager connManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(info==null)
        {
            LogUtil.i("NetworkInfo info is null!");
            return;
        }

        if (info.isConnected())
        {

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo!=null)
            {
                int org_ip = wifiInfo.getIpAddress();
                LogUtil.i("org ip:" + intToIp(org_ip));
                int ip = org_ip & 0x00FFFFFF;
                LogUtil.i("ip:" + intToIp(ip));
                LogUtil.i("");

                DatagramSocket datagramSocket ;
                try {
                    datagramSocket = new DatagramSocket();
                    datagramSocket.setSoTimeout(3000);
                } catch (SocketException e) {
                    e.printStackTrace();
                    return;
                }

                LogUtil.i("");
                DatagramPacket dp = null;
                for(int i = 1; i< 254; i++)
                {
                    // host byte is the last octet (highest byte of the int)
                    String destIp = intToIp(ip | (i << 24));
                    try {
                        InetAddress address = InetAddress.getByName(destIp);
                        byte[] bytes = "test".getBytes("utf8");
                        dp = new DatagramPacket(bytes, bytes.length, address, DONGLE_SEND_PORT_NUM);
                        datagramSocket.send(dp);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // dp is still null only if the very first address failed before a packet
                        // was built; that aborts the whole sweep, while any later failure only
                        // skips that host.
                        if (dp == null)
                        {
                            datagramSocket.close();
                            return;
                        }
                    }
                }
                datagramSocket.close();
                LogUtil.i("");
            }else{
                LogUtil.i("empty wifiInfo");
            }

        }else{
            LogUtil.i("");
        }
    }


    /*
    *
    * ping tool, returns true as soon as one host answers
    *
    * @param hostList ex. {"www.baidu.com"}
    * */
    public boolean PingTest(String [] hostList){
        // A null or empty list, or one with only empty strings, gives false. Each non-empty host
        // gets one shell ping with a 3 s deadline, and exit code 0 counts as a reply, ending the
        // search with true.
        if(hostList == null) return false;
        try {
            for (int i = 0; i < hostList.length; i++) {
                String currenthost = hostList[i];
                if("".equals(currenthost)) continue;

                // The elapsed time is only logged; it does not affect the result.
                long pingStart = System.nanoTime();
                Process process = Runtime.getRuntime().exec("ping -c 1 -w 3 " + currenthost);
                try {
                    if (process.waitFor() == 0) {
                        long pingEnd = System.nanoTime();
                        long pingDelta = (pingEnd - pingStart) / 1000000; //ms
                        LogUtil.d("ping " + hostList[i] + " Ok." + "pingDelta=" + pingDelta + "ms");
                        return true;
                    }
                }
                finally {
                    // Destroys the ping process on every path, including the early return on
                    // success.
                    try {
                        process.destroy();
                    } catch (Throwable e) {
                    }
                }
            }
        } catch (UnknownHostException e) {
            LogUtil.d("Ping test Failed: Unknown Host");
        } catch (IOException e) {
            LogUtil.d("Ping test Failed: IOException");
        } catch (InterruptedException e) {
            LogUtil.d("Ping test Failed: InterruptedException");
        }
        LogUtil.d("Ping hostList fail!");
        return false;
    }


    /**
     * Looks up peerDNS as plain text, such as a MAC address, in the ARP table and pings the IP of
     * the matching entry; false when no entry matches. An error opening the file goes to the
     * caller.
     */
    public boolean checkWhetherIsConnect(String peerDNS) throws IOException {
        String localIp = "";

        arpList.clear();

        BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"));
        String tmpStr = "";
        while (true) {

            tmpStr = reader.readLine();
            if (tmpStr == null)
                break;

            // Skips incomplete entries, whose hardware address is all zeros, and the header line
            // of the table.
            if (tmpStr.contains("00:00:00:00:00:00") || (tmpStr.contains("IP address")))
                continue;
            LogUtil.i(tmpStr);
            //这里记录下 arp 列表
            arpList.add(tmpStr);
            //检查arp记录里面是否包含 对端的mac地址
            if (tmpStr.contains(peerDNS)) {
                // The IP is the text before the first double space, since /proc/net/arp pads its
                // columns with spaces. When several lines match, the last one wins.
                String[] commands = tmpStr.split("  ");
                localIp = commands[0];
                LogUtil.i("the peer device ip is: " +localIp);
            }
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //如果没有找到 对端的 ip 地址，说明对方网络 异常
        if (localIp.equals("")) {
            return false;
        }

        //如果对方的网络 在线，走这里
        return PingTest(new String[]{localIp});


    }

    /**
     * Returns true when clients on the LAN seem unable to reach each other. A unicast reply seen
     * within 4000 ms proves they can and returns false at once, skipping the ARP and ping work.
     */
    public boolean checkLocalnetworkWhetherIsIsolation() {
        if(dongleNetworkUnicastIsOK(4000) == true){
            LogUtil.i("checkLocalNetworkWhetherIsIsolation(): local network is normal");
            return false;
        }


        // Clearing arpList, sweeping the subnet and waiting 200 ms lets the ARP table fill before
        // it is read.
        arpList.clear();
        sendDataToLocalNet();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        BufferedReader reader = null;
        String tmp = "";
        String routeIp = getWifiRouteIPAddress();
        String dnsMac = getDnsMac();
        LogUtil.i("local network dns: "+routeIp);
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            while ((tmp = reader.readLine()) != null) {
                if (tmp.contains("00:00:00:00:00:00") || (tmp.contains("IP address")))
                    continue;
                // Leaves out the gateway and any entry matching the access point value, so only
                // other clients decide whether client-to-client traffic passes.
                if (tmp.startsWith(routeIp + " "))
                    continue;
                if (tmp.contains(dnsMac))
                    continue;
                LogUtil.i(tmp);
                arpList.add(tmp);

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // With no other client in the table there is nothing to ping, so the check cannot tell and
        // reports no isolation.
        if (arpList.size() == 0) {
            LogUtil.i("only dongle in local network now, can't check accurately");
            return false;
        }

        // Stops at the first reachable host (false) or at the third unreachable one (true). With
        // entries A, B, C, D where A, B and C do not answer, unreachable_count reaches 3 at C and
        // D is never pinged. Running out of entries with no answer also gives true.
        int reachable_count = 0, unreachable_count = 0;
        for (int i = 0; i < arpList.size(); i++) {
            tmp = arpList.get(i);
            // The IP is the text before the first space of the ARP line.
            String pingIp = tmp.substring(0, tmp.indexOf(" "));
            LogUtil.i("checkLocalnetworkWhetherIsIsolation ip: "+pingIp);
            if (PingTest(new String[]{pingIp}))
                reachable_count++;
            else
                unreachable_count++;

            if (reachable_count > 0) {
                arpList.clear();
                return false;
            }
            if (unreachable_count > 2) {
                LogUtil.i("local network is isolate");
                break;
            }
        }
        arpList.clear();
        return true;
    }


    /**
     * Makes up to two GET attempts and returns 1 for a portal, 0 for the expected success page, or
     * -1 when neither attempt gave an answer. Each attempt has 10 s connect and 10 s read
     * timeouts, and a failed one is followed by a 500 ms pause.
     */
    public int  checkWhetherNeedDoPortal_0(String urlString){
        HttpURLConnection connection = null;
        for(int i= 0; i< 2; i++) {
            try {
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                // With redirects off, a portal's redirect status reaches the status check below
                // instead of being followed.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                connection.setUseCaches(false);
                connection.getInputStream();
                int errcode = connection.getResponseCode();
                LogUtil.d("errorcode: " + errcode);

                String content = "";
                boolean contentRight = false;
                if (errcode == 302 || errcode == 401 || errcode == 307) {
                    //portal
                    return 1;   //需要portal

                } else if (errcode == HttpURLConnection.HTTP_OK) {  //200
                    InputStream is = connection.getInputStream();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    content = sb.toString();
                    LogUtil.d("content: " + content);


                    //验证检测页面正确的返回值
                    if (content.contains("<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>")) {
                        contentRight = true;
                    }
                    if(contentRight){
                        return 0;   //don't need do portal
                    }else{
                        return 1;   //need do portal
                    }
                }
                //other response codes: try again
            }catch (Throwable e) {
                //try again
            }finally {
                // Runs also when a return leaves the try, so each attempt's connection is closed.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            try {
                Thread.sleep( 500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            LogUtil.d("checkWhetherNeedDoPortal() Error. do it again");
        }

        return  -1;

    }

    /**
     * Runs one portal check on its own thread and reports through the outer object's fields; host
     * is the URL and index its slot in exceptionIndex.
     */
    private class  doPortalCheck extends  Thread
    {
        String host;
        int  index;


        public doPortalCheck(String host, int index) {
            this.host = host;
            this.index = index;
        }

        @Override
        public void run() {
            // Checker threads that get an answer write the same shared field, so the first answer
            // the waiter sees decides. The result is also stored per index so that the waiter can
            // see which checks failed with -1.
            int result = checkWhetherNeedDoPortal_0(host);
            if (result != -1)
                whetherNeedDoPortal = result;
            exceptionIndex[index] = result;
            LogUtil.d("doPortalCheck() return: " + result);

        }
    }


    /**
     * Starts one checker thread per URL, each URL overridable by a system property, and polls
     * every 500 ms for up to 46 rounds, about 23 s. Returns true only when the shared result is 1
     * at a poll; a 0, all checks failing, or time running out gives false.
     */
    public boolean checkWhetherNeedDoPortal(){
        whetherNeedDoPortal = -1;
        String [] portalHostArry = {SysUtils.getProperty("debug.motou.portal.url0", "http://captive.apple.com/hotspot-detect.html"),
                SysUtils.getProperty("debug.motou.portal.url1", "http://www.apple.com/library/test/success.html"),
                SysUtils.getProperty("debug.motou.portal.url2", "http://www.itools.info")};

        for(int i=0; i< portalHostArry.length; i++) {
            // -2 marks the slot as running, so a -1 left from an earlier call cannot count as a
            // failure of this one.
            exceptionIndex[i] = -2;
            new doPortalCheck(portalHostArry[i], i).start();
        }

        for(int i=0; i<46; i++) { //wait up to 23000 ms
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(whetherNeedDoPortal == 0)
                return false;
            else if (whetherNeedDoPortal == 1)
                return true;

            // Each thread writes its slot only after any answer it had, so every slot holding -1
            // means no checker can still answer and waiting longer is pointless.
            int exceptionNum = 0;
            //判断异常
            for(int j=0; j< portalHostArry.length; j++){
                if(exceptionIndex[j] == -1)
                    exceptionNum++;
            }
            if(exceptionNum == portalHostArry.length){
                LogUtil.d("checkWhetherNeedDoPortal() all exception");
                return false;
            }

        }

        // Checker threads are not stopped on any return and may still write the shared fields
        // afterwards; the next call resets them before starting new threads.
        return false;
    }


    /**
     * Binds the port on wlan0 and joins the group. TTL 1 keeps sent packets on the local subnet,
     * and the 1 s timeout makes receive return regularly so loops can check their stop flag. Any
     * failure gives null.
     */
    public MulticastSocket createMulticastGroupAndJoin(String GroupIpAddrress, int port){
        MulticastSocket  multicastSocket = null;

        try {
            InetAddress  address = InetAddress.getByName(GroupIpAddrress);
            multicastSocket = new MulticastSocket(port);
            multicastSocket.setNetworkInterface(NetworkInterface.getByName("wlan0"));
            multicastSocket.setTimeToLive(1);
            multicastSocket.setSoTimeout(1000);
            multicastSocket.joinGroup(address);
        } catch (Exception e) {
            LogUtil.d("Error: " + e);
            multicastSocket = null;
        }

        return multicastSocket;
    }


    /**
     * Errors, including a null socket, are ignored, so a send that fails is simply lost.
     */
    public void sendData(MulticastSocket multicastSocket, byte []sendBuffer,String GroupIpAddress, int port){
        try {
            InetAddress  groupAddress = InetAddress.getByName(GroupIpAddress);

            DatagramPacket outPutData = new DatagramPacket(sendBuffer, sendBuffer.length, groupAddress, port);
            multicastSocket.send(outPutData);
        }
        catch (Exception e) {
        }
    }

    /**
     * Receives one packet of up to 512 bytes; a longer datagram is cut to that size. A timeout
     * gives an empty string and other errors give "Error: " plus the exception text, so callers
     * can tell the two apart.
     */
    private String tvhelperRecieveData(MulticastSocket multicastSocket, String GroupIpAddrress, int port){
        String str = "";
        try {
            InetAddress groupAddress = InetAddress.getByName(GroupIpAddrress);
            byte []  buffer = new byte[512];
            DatagramPacket inPutData = new DatagramPacket(buffer, buffer.length, groupAddress, port);
            multicastSocket.receive(inPutData);
            str = new String(inPutData.getData(), 0, inPutData.getLength());
        } catch (Exception e) {
            if (String.valueOf(e).contains("java.net.SocketTimeoutException") == false) {
                str = "Error: " + e;
            }
        }
        return str;
    }



    /*
    * 接收单播信息
    * */

    private void tvHelperUdpServer(){
        // Collects unicast replies on DONGLE_SEND_PORT_NUM for one discovery run, keeping one
        // entry per device in dongleDeviceList, and exits once tvHelperTimeoutTrigger is true. The
        // list is emptied when it starts.
        byte [] buffer  = new byte[1024];
        DatagramSocket socket = null;
        DatagramPacket inPutData = null;
        LogUtil.d("tvHelperUdpServer is running###########");

        DeviceListLock.writeLock().lock();
        dongleDeviceList.clear();
        DeviceListLock.writeLock().unlock();

        // Binding fails while the port is still in use, so it retries up to 10 times, 15 ms apart,
        // and exits if none succeeds.
        for(int i=0; i< 10; i++) {
            try {
                socket = new DatagramSocket(DONGLE_SEND_PORT_NUM);
                // The 500 ms timeout lets the loop notice the stop flag within half a second.
                socket.setSoTimeout(500);
                inPutData = new DatagramPacket(buffer, buffer.length);
                break;
            } catch (SocketException e) {
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                LogUtil.w("create datagramSocket error " , e);
            }
        }

        if(socket == null){
            LogUtil.d("tvHelperUdpServer socket is null. exit ###########");
            return; //need exit
        }


        while(tvHelperTimeoutTrigger.get() == false){
            try {
                // Timeouts and other receive errors just go back to the flag check.
                socket.receive(inPutData);
            } catch (Throwable e) {
                continue;
            }


            String str = new String(inPutData.getData(), 0, inPutData.getLength());
            ProbePublic.Device device = ProbePublic.Device.parser(str, null);
            // Only packets with the dongle header count. Entries equal to the new device are
            // removed before it is appended, so a device that answers again moves to the end with
            // its latest data.
            if (str.contains(dongleHeadString)){
                LogUtil.d("receive message: " + str);

                DeviceListLock.writeLock().lock();
                Iterator iter = dongleDeviceList.iterator();
                while (iter.hasNext()) {
                    ProbePublic.Device item = (ProbePublic.Device) iter.next();
                    //if same, need delete the old, add the newest
                    if (device.equals(item) == true) {
                        iter.remove();
                    }
                }

                dongleDeviceList.add(device);
                DeviceListLock.writeLock().unlock();
            }
        }

        if(socket != null)
            socket.close();

        LogUtil.d("tvHelperUdpServer is exit###########");

    }

    /**
     * Listens on the multicast group for replies and keeps broadcasting the tvHelp message to
     * DONGLE_RECEIVE_PORT_NUM until tvHelperTimeoutTrigger turns true. With apptypeVersion "2.1"
     * the message is "tvHelp version=2.1 appType=0".
     */
    private void tvHelperMCastServer(final String apptypeVersion){
        MulticastSocket  dongleRecMulticastSocket = null;
        DatagramSocket   dongleSendSocket = null;

        dongleRecMulticastSocket = createMulticastGroupAndJoin(broadcastIP, dongleSendmultiCastPort);
        String message = String.format("%s version=%s appType=0",tvHelpHeader, apptypeVersion);
        LogUtil.d("tvHelperMCastServer is running###########");

        // The send socket binds any free port; the condition below is true only on the tenth
        // failed attempt, after which the method gives up.
        for(int i=0; i< 10; i++) {
            try {
                dongleSendSocket = new DatagramSocket();
                dongleSendSocket.setSoTimeout(500);
                break;
            } catch (SocketException e) {
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if(i>=9 && i == 9) {
                    LogUtil.d("tvHelperMCastServer DatagramSocket is null. exit###########");
                    return; //need exit
                }
            }
        }


        // Without a group socket no multicast replies can be heard, so it only broadcasts the
        // message every 30 ms to the subnet broadcast address until stopped; a missing broadcast
        // address ends it at once.
        if (dongleRecMulticastSocket == null && dongleSendSocket != null) {
            LogUtil.d("tvHelperMCastServer not run. socket is null. send broadcast to instead");
            InetAddress broadcastName = null;
            try {
                broadcastName = getBroadcastAddress();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(broadcastName==null) {
                dongleSendSocket.close();
                return; // exit;
            }

            // The do-while sends at least once, even when the run has already been stopped.
            do {
                //find dongle
                sendTo(dongleSendSocket, DONGLE_RECEIVE_PORT_NUM, message, broadcastName);
                //中间等待
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (tvHelperTimeoutTrigger.get() == false);


            if(dongleSendSocket != null)
                dongleSendSocket.close();

            //exit
            return;
        }

        // Each round waits up to 1 s for a reply, the timeout set when joining, then broadcasts
        // once more, so broadcasts go out about once per second while the group is silent and
        // faster while replies arrive.
        DatagramPacket inPutData = null;
        do
        {
            //recieve reply, null on timeout
            String  rcStr;
            try {
                InetAddress groupAddress = InetAddress.getByName(broadcastIP);
                byte []  buffer = new byte[512];
                inPutData = new DatagramPacket(buffer, buffer.length, groupAddress, dongleSendmultiCastPort);
                dongleRecMulticastSocket.receive(inPutData);
                rcStr = new String(inPutData.getData(), 0, inPutData.getLength());
            } catch (Exception e) {
                if (String.valueOf(e).contains("java.net.SocketTimeoutException") == false) {
                    rcStr = "Error: " + e;
                } else {
                    // null marks a plain timeout; other errors become an "Error: " string.
                    rcStr = null;
                }
            }
            ProbePublic.Device device = ProbePublic.Device.parser(rcStr, null);
            // A reply counts only when it parses to a device and contains the dongle header; it
            // then replaces any equal entry, as in tvHelperUdpServer, and the sender gets the
            // message directly.
            if (device != null && rcStr!= null && rcStr.contains(dongleHeadString)){
                LogUtil.d("receive message: " + rcStr);

                //replace the old entry of the same device
                DeviceListLock.writeLock().lock();
                Iterator iter = dongleDeviceList.iterator();
                while (iter.hasNext()) {
                    ProbePublic.Device item = (ProbePublic.Device) iter.next();
                    //if same, need delete the old, add the newest
                    if (device.equals(item) == true) {
                        iter.remove();
                    }
                }

                dongleDeviceList.add(device);
                DeviceListLock.writeLock().unlock();

                //reply UDP to the sender
                sendTo(dongleSendSocket, DONGLE_RECEIVE_PORT_NUM, message, inPutData.getAddress());

            }

            //send broadcast
            try {
                sendTo(dongleSendSocket, DONGLE_RECEIVE_PORT_NUM, message, getBroadcastAddress());
            } catch (IOException e) {
                e.printStackTrace();
            }

        }while(tvHelperTimeoutTrigger.get() == false);

        if(dongleRecMulticastSocket != null)
            dongleRecMulticastSocket.close();

        if(dongleSendSocket != null)
            dongleSendSocket.close();
        LogUtil.d("tvHelperMCastServer is exit###########");
    }



    /*
    *
    *
    * apptypeVersion：tvhelper的版本
    * isSearchAll: 如果为true，则会一直扫描完　timeout 时间。如果false 扫描到配对设备时，直接返回
    * */


    public boolean  tvHelperSendMCandACK (int timeout, int mcIntervalTime, boolean isSearchAll, final String apptypeVersion, String searchDevice){


        // Runs one discovery: marks a run active, starts the multicast sender and both receive
        // threads, then polls every 50 ms for timeout/50 rounds, so 3000 gives 60 rounds (about 3
        // s) and anything under 50 gives none. Returns true only if a device whose message
        // contains searchDevice and whose pairState is not PAIR_STATE_PROBE was seen; with
        // isSearchAll false it returns as soon as that happens.
        LogUtil.i("tvHelperSendMCandACK");
        //start finding dongle thread
        tvHelperTimeoutTrigger.compareAndSet(true, false);

        // The list is emptied here and again by tvHelperUdpServer when it starts.
        DeviceListLock.readLock().lock();
        dongleDeviceList.clear();
        DeviceListLock.readLock().unlock();


        //send multicast
        Thread sendMultiCastThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The found flag is reset here, on the sender thread, not by the caller.
                hasReceiveMultiCastReply = false;
                //create multicastGroup
                MulticastSocket socket = createMulticastGroupAndJoin(broadcastIP, multiCastPort);
                if(socket == null){
                    LogUtil.d("createMulticastGroupAndJoin fail: socket is null" );
                    return ;
                }


                //build message
                String message = String.format("%s version=%s appType=0",tvHelpHeader, apptypeVersion);


                LogUtil.d("send message: "+ message);
                // Sends before testing the stop flag, so at least one multicast goes out, then
                // waits mcIntervalTime ms between sends.
                while (true)
                {
                    try {
                        sendData(socket, message.getBytes("utf8"), broadcastIP, multiCastPort);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if(tvHelperTimeoutTrigger.get() == true){
                        LogUtil.d("tvHelperSendMCandACK: timeout trigger do exit");
                        break;
                    }

                    try {
                        Thread.sleep(mcIntervalTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                socket.close();
            }
        });


        //receive data, udp
        Thread receiveUnicastThread = new Thread(new Runnable() {
            @Override
            public void run() {
                tvHelperUdpServer();
            }
        });


        Thread udpMCRec = new Thread(new Runnable() {
            @Override
            public void run() {
                tvHelperMCastServer(apptypeVersion);
            }
        });

        //start thread
        sendMultiCastThread.start();
        receiveUnicastThread.start();
        udpMCRec.start();



        int i;
        for (i= 0; i< (timeout/50); i++) { //wait, check timeout every 50 ms
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //check whether the searched device has replied
            if(hasReceiveMultiCastReply == false && searchDevice != null)
            {
                for(int j = 0; j< dongleDeviceList.size(); j++) {
                    DeviceListLock.writeLock().lock();
                    ProbePublic.Device item = dongleDeviceList.get(j);
                    Boolean isFound = item.msg.contains(searchDevice);
                    DeviceListLock.writeLock().unlock();
                    // A device matching searchDevice counts only when it is not bound yet (pairState
                    // not PAIR_STATE_PROBE).
                    if(isFound && item.pairState != ProbePublic.PAIR_STATE_PROBE)
                    {
                        hasReceiveMultiCastReply = true;
                        break;
                    }
                }

            }

            // settvHelperThreadExit from another thread ends the wait early.
            if(tvHelperTimeoutTrigger.get() == true){
                break;
            }

            if(isSearchAll == false) {
                if (hasReceiveMultiCastReply == true) {
                    LogUtil.d("tvHelperSendMCandACK: hasReceiveMultiCastReply: true ");
                    break;
                }
            }
        }
        //tell thread to exit
        tvHelperTimeoutTrigger.compareAndSet(false, true);

        //print founded devices as this time
        LogUtil.d("current founded devices: " + dongleDeviceList.size());
        // The worker threads are not joined; each stops on its own after its current receive
        // timeout or send interval.
        DeviceListLock.readLock().lock();
        int idx = 0;
        for(int k=0; k< dongleDeviceList.size(); k++) {
            LogUtil.d(String.format(" [ %2d ].  %s",idx++, dongleDeviceList.get(k)));
        }

        DeviceListLock.readLock().unlock();

        if(hasReceiveMultiCastReply == true)
            return true;
        else
        {
            return false;
        }
    }


    /**
     * Ends an active run; returns true only if a run was active, false if the flag was already
     * set.
     */
    public boolean  settvHelperThreadExit(){
        LogUtil.d("settvHelperThreadExit(): do stop trigger  " );
        return tvHelperTimeoutTrigger.compareAndSet(false, true);
    }

    /**
     * true when no run is active, including before the first run.
     */
    public boolean  isTvhelperThreadExit(){
        return tvHelperTimeoutTrigger.get();
    }



    /**
     * Returns the live list, not a copy; receive threads may still change it while a run is
     * active.
     */
    public ArrayList<ProbePublic.Device> tvhelperGetDeviceList(){
        return dongleDeviceList;
    }


    /**
     * Sends sendData once as UTF-8 from local port DONGLE_RECEIVE_PORT_NUM1 to iAddress; the
     * destination port defaults to the same number and a system property can change it. Binding is
     * retried 10 times, 10 ms apart, and the method returns quietly if it still fails.
     */
    public void  tvhelperUnicastSend(final InetAddress iAddress, String sendData){

        DatagramSocket socket = null;

        for(int i=0; i< 10; i++) {
            try {
                socket = new DatagramSocket(DONGLE_RECEIVE_PORT_NUM1);
                socket.setSoTimeout(500);
                break;
            } catch (SocketException e) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if(i>=9 && i == 9) {
                    LogUtil.d("tvhelperUnicastSend(): socket is null. return");
                    return; //need exit
                }
            }
        }

        try{
            byte[] bytes = sendData.getBytes("utf8");
            // A non-numeric property value throws here and the catch swallows it, so nothing is
            // sent; the socket is closed either way.
            socket.send(new DatagramPacket(bytes, bytes.length, iAddress,
                    Integer.parseInt(SysUtils.getProperty("debug.motou.probe.dongle.port", "" + DONGLE_RECEIVE_PORT_NUM1))));
        } catch (Throwable e) {
            e.printStackTrace();

        }finally {
            if(socket != null)
                socket.close();
        }

    }


    /*
    * 接收单播信息
    * */

    private void dongleUdpServer(){
        // Listens on DONGLE_RECEIVE_PORT_NUM until dongleStopSocketThread is called and sets
        // dongleHasReceiveUnicast when a packet contains the tvHelp header. It resets that flag
        // and empties dongleDeviceList when it starts.
        byte [] buffer  = new byte[512];
        DatagramSocket socket = null;
        DatagramPacket inPutData = null;
        dongleHasReceiveUnicast = false;

        LogUtil.d("dongleUdpServer is running###########");

        DeviceListLock.writeLock().lock();
        dongleDeviceList.clear();
        DeviceListLock.writeLock().unlock();

        try {
            socket = new DatagramSocket(DONGLE_RECEIVE_PORT_NUM);
            // The 3 s timeout is what lets the loop see the stop flag, so a stop takes effect
            // within 3 s.
            socket.setSoTimeout(3000);
            inPutData = new DatagramPacket(buffer, buffer.length);
            while (triggerStopReceiveMCForDongle.get() == false)
            {
                try {
                    socket.receive(inPutData);
                } catch (SocketTimeoutException e) {
                    continue;
                }

                String str = new String(inPutData.getData(), 0, inPutData.getLength());

                if(str.contains(tvHelpHeader)){
                    dongleHasReceiveUnicast = true;
                }
            }

        }catch (Throwable e) {
            e.printStackTrace();

        }finally {
            if(socket != null)
                socket.close();
        }

        LogUtil.d("dongleUdpServer is exit###########");

    }

    /**
     * Same loop on DONGLE_RECEIVE_PORT_NUM1 for packets containing the DLNA reply header: each
     * sets both the unicast and the DLNA flag and is kept in dlnaCheckMessage, a later one
     * replacing an earlier one. It resets only the DLNA flag on start and leaves the device list
     * alone.
     */
    private void dongleUdpServer1(){
        byte [] buffer  = new byte[512];
        DatagramSocket socket = null;
        DatagramPacket inPutData = null;
        dongleHasReceiveDlnaReply = false;

        LogUtil.d("dongleUdpServer1 is running###########");

        try {
            socket = new DatagramSocket(DONGLE_RECEIVE_PORT_NUM1);
            socket.setSoTimeout(3000);
            inPutData = new DatagramPacket(buffer, buffer.length);
            while (triggerStopReceiveMCForDongle.get() == false) {
                try {
                    socket.receive(inPutData);
                } catch (SocketTimeoutException e) {
                    continue;
                }

                String str = new String(inPutData.getData(), 0, inPutData.getLength());

                if(str.contains(tvHelpHeaderReplyForDLNA)){
                    dongleHasReceiveUnicast = true;
                    dongleHasReceiveDlnaReply = true;
                    dlnaCheckMessage = str;
                    LogUtil.d("receive message: " + str);
                }
            }

        }catch (Throwable e) {
            e.printStackTrace();

        }finally {
            if(socket != null)
                socket.close();
        }

        LogUtil.d("dongleUdpServer1 is exit###########");

    }



    /**
     * Stops both dongle receive loops; each exits after its current receive returns, within 3 s.
     */
    public void  dongleStopSocketThread(){
        LogUtil.d("dongleStopSocketThread(): do stop trigger  " );
        triggerStopReceiveMCForDongle.compareAndSet(false, true);
    }


    public String  dongleGetTvhleperInfo(){
        return tvhelpInfo;
    }





    /**
     * Polls every 30 ms for timeout/30 rounds and stops as soon as the flag is true: 4000 gives
     * 133 rounds, about 3990 ms, and a timeout under 30 checks nothing and returns the current
     * value.
     */
    public  boolean dongleNetworkMCastIsOK(int timeout){

        int i;
        for (i= 0; i< (timeout/30); i++) {

            if(dongleHasReceiveMCast == true){   //if receive means it is ok, just return will be ok
                LogUtil.d("dongleNetworkMCastIsOK() has receive MCast ");
                break;
            }

            try {
                Thread.sleep(30);   //中间停顿30ms
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        LogUtil.d("dongleNetworkMCastIsOK() return: " + dongleHasReceiveMCast);
        return  dongleHasReceiveMCast;
    }



    /**
     * Same polling over dongleHasReceiveUnicast, which either dongle receive loop sets;
     * checkLocalnetworkWhetherIsIsolation calls it with 4000.
     */
    public  boolean dongleNetworkUnicastIsOK(int timeout)
    {
        int i;
        for (i= 0; i< (timeout/30); i++) {

            if(dongleHasReceiveUnicast == true){   //if receive means it is ok, just return will be ok
                LogUtil.d("dongleNetworkMCastIsOK() has receive Unicast udp ");
                break;
            }

            try {
                Thread.sleep(30);   //中间停顿30ms
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        LogUtil.d("dongleNetworkUnicastIsOK() return: " + dongleHasReceiveUnicast);
        return  dongleHasReceiveUnicast;

    }


    /**
     * Same polling over dongleHasReceiveDlnaReply, which only dongleUdpServer1 sets.
     */
    public  boolean dongleCheckReceiveDlnaReply(int timeout)
    {
        int i;
        for (i= 0; i< (timeout/30); i++) {

            if(dongleHasReceiveDlnaReply == true){   //if receive means it is ok, just return will be ok
                LogUtil.d("dongleCheckReceiveDlnaReply() has receive Unicast udp ");
                break;
            }

            try {
                Thread.sleep(30);   //中间停顿30ms
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        LogUtil.d("dongleCheckReceiveDlnaReply() return: " + dongleHasReceiveDlnaReply);
        return  dongleHasReceiveDlnaReply;
    }


    /**
     * The last DLNA reply text kept by dongleUdpServer1; empty until one has been received.
     */
    public String  dongleGetTheDlnaDetectReply(){
        return dlnaCheckMessage;
    }

}
