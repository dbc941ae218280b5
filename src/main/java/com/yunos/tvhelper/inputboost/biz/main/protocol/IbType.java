/*
 * Integer type codes carried in the type field of the IB packet header, plus the event and button
 * values and the text format used for mouse and key command arguments. Hello, keepalive and status
 * responses are their request code plus 0x10000000.
 */
package com.yunos.tvhelper.inputboost.biz.main.protocol;

public class IbType {
    public final static int PROTO_REQ_HELLO = 0x00000001;
    public final static int PROTO_RSP_HELLO = 0x10000001;

    public final static int PROTO_REQ_KEEPALIVE = 0x00000000;
    public final static int PROTO_RSP_KEEPALIVE = 0x10000000;

    public final static int PROTO_NOTIFY_MODULE_CMD       = 0x00000040;
    public final static int PROTO_REQ_MODULE_CMD_COMMON   = 0x00000010;         // 模块父命令号
    public final static int PROTO_REQ_MODULEINFO          = 0x00000008;         // 获取远程设备信息
    public final static int PROTO_RSP_MODULEINFO          = 0x00000108;         // 获取远程设备信息的回应
    public final static int PROTO_RSP_MODULE_CMD_COMMON   = 0x00000020;         // 模块父命令号回应

    public final static int PROTO_REQ_STATUS = 0x00000002;
    public final static int PROTO_RSP_STATUS = 0x10000002;

    public final static int PROTO_O_SENSOR = 0x00000103;          //OSensor
    public final static int PROTO_G_SENSOR = 0x00000101;          //GSensor
    public final static int PROTO_GYRO_SENSOR = 0x00000104;       //GYROSensor
    /**
     * IbRc sends this with a JSON object that holds the touch count and a list of [x, y, id,
     * action] arrays.
     */
    public final static int PROTO_MULTITOUCH  = 0x00000110;       //MULTITOUCH

    public final static int PROTO_REQ_CHANGETYPE           = 0x00000118;        //改变IB连接的类型

    public final static int PROTO_MOUSE = 0x00000107;            //鼠标
    public final static int PROTO_CURRENTAPP = 0x00000112;        //最上层的app
    /**
     * IbRc sends this with a JSON array of axis/value pairs.
     */
    public final static int PROTO_JOYSTICK = 0x00000128;        //摇杆

    // key click event
    public final static int PROTO_CLICK = 0x10a;
    /**
     * IbRc uses BTN_LEFT as the code field for mouse press and release.
     */
    public final static int BTN_LEFT = 0x110,
            BTN_RIGHT = 0x111;

    /**
     * These fill the first field of MOUSE_CMD_FMT.
     */
    public final static int EV_KEY  = 0x01;
    public final static int EV_REL  = 0x02;

    /**
     * Five integers: event type (EV_KEY or EV_REL), key or button code, dx, dy, and a value where
     * 1 is down and 0 is up.
     */
    public final static String MOUSE_CMD_FMT = "[%d,%d,%d,%d,%d]";
}
