/*
 * Models framed socket messages. Static builders set a request code (reqNo) and VERSION, serialize
 * a RequestBean to JSON with Gson, and set length to the JSON's byte count. The is* methods
 * classify a frame by comparing reqNo with the codes. responseBean holds a decoded reply with
 * message lists and versions.
 */
package cn.hz.ycqy.wonderlens.bean;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.util.LogUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SocketBean {

    /**
     * These codes are not final, so the is* checks compare against whatever value the field holds
     * when they are called.
     */
    public static int CODE_INIT = 0x10001;
    public static int CODE_GET_MSG = 0x20001;
    public static int CODE_HEART_BEAT = 0x10002;
    public static int CODE_NEW_MSG = 0x70020001;
    public static int CODE_SYSTEM_PUSH = 0x70030001;
    public static int CODE_PAGE_INIT = 0x80001;

    public static final int HEAD = 0x3A9FDB18;

    public static final int VERSION = 1;
    /**
     * The header is 24 bytes: head, magic, length, reqNo and reqId at 4 bytes each (20), plus
     * reqVersion and compress at 2 bytes each (4).
     */
    public static final int HEAD_LENGTH = 24;

    public int head = HEAD;
    public int magic = 0x6C32A187;

    public int length;
    public int reqNo;
    public int reqId;
    public short reqVersion;
    public short compress;
    public String content;

    /**
     * Gson skips the null session and broadcastId, so the JSON holds only version and sysVer.
     * reqId and compress stay 0 in every builder here.
     */
    public static SocketBean buildHeartBeat() {
        
        SocketBean heartBeat = new SocketBean();
        heartBeat.reqNo = CODE_HEART_BEAT;
        heartBeat.reqVersion = VERSION;

        RequestBean content = new RequestBean();
        content.version = CustomApplication.getMsgVersion();
        content.sysVer = CustomApplication.getMsgSysVersion();
        heartBeat.content = new Gson().toJson(content);
        // length counts encoded bytes, not characters, so non-ASCII text makes it larger than the
        // string length.
        heartBeat.length = heartBeat.content.getBytes().length;
        return heartBeat;
    }

    /**
     * The version fields are unset primitives, so they serialize as 0, for example
     * {"version":0,"sysVer":0,"session":"…"}.
     */
    public static SocketBean buildInit(String session) {
        SocketBean init = new SocketBean();
        init.reqNo = CODE_INIT;
        init.reqVersion = VERSION;

        RequestBean content = new RequestBean();
        content.session = session;
        init.content = new Gson().toJson(content);
        init.length = init.content.getBytes().length;
        return init;
    }

    public static SocketBean buildGetMessage() {
        SocketBean getMsg = new SocketBean();
        getMsg.reqNo = CODE_GET_MSG;
        getMsg.reqVersion = VERSION;
        RequestBean content = new RequestBean();
        content.version = CustomApplication.getMsgVersion();
        content.sysVer = CustomApplication.getMsgSysVersion();
        getMsg.content = new Gson().toJson(content);
        getMsg.length = getMsg.content.getBytes().length;
        
        LogUtil.logError("buildMsg:msgV:" + content.version + ",sysV:" + content.sysVer);
        
        return getMsg;
    }

    public boolean isHeartBeat() {
        return reqNo == CODE_HEART_BEAT;
    }

    public boolean isInit() {
        return reqNo == CODE_INIT;
    }

    public boolean isGetMsg() {
        return reqNo == CODE_GET_MSG;
    }

    public boolean isNewMsg() {
        return reqNo == CODE_NEW_MSG;
    }

    public boolean isSystemPush() {
        return reqNo == CODE_SYSTEM_PUSH;
    }

    public boolean isPageInit() {
        return reqNo == CODE_PAGE_INIT;
    }

    /**
     * Matches the literal 0x70080001, not one of the named codes.
     */
    public boolean newPageData() {
        return reqNo == 0x70080001;
    }

    public ResponseBean responseBean;

    /**
     * Uses CODE_PAGE_INIT, the same code isPageInit tests, and sends both session and broadcastId.
     */
    public static SocketBean buildPageSocketInit(String session, String broadcastId) {
        SocketBean getMsg = new SocketBean();
        getMsg.reqNo = CODE_PAGE_INIT;
        getMsg.reqVersion = VERSION;
        RequestBean content = new RequestBean();
        content.session = session;
        content.broadcastId = broadcastId;
        getMsg.content = new Gson().toJson(content);
        getMsg.length = getMsg.content.getBytes().length;
        return getMsg;
    }

    /**
     * The fields are package-private, and Gson reads them through reflection.
     */
    static class RequestBean {
        long version;
        long sysVer;
        String session;
        String broadcastId;
    }

    public static class ResponseBean {
        public long version;
        public int heartbeat;
        public int newMsg;
        public long sysVer;
        public ArrayList<String> msg;
        public List<Message> msgs;
        public long ts;
    }
}
