/*
 * State of one push setting. type holds TYPE_LIKE or TYPE_REPLAY, and state holds STATE_OPEN or
 * STATE_CLOSE.
 */
package cn.hz.ycqy.wonderlens.bean;

/**
 * 消息推送设置状态
 */

public class PushSettingBean {

    public static final int TYPE_LIKE = 1;
    public static final int TYPE_REPLAY = 2;

    public static final int STATE_OPEN = 1;
    public static final int STATE_CLOSE = 0;
    public int type;
    public int state;

    /**
     * Leaves type and state at 0, which equals STATE_CLOSE, so fields are set later.
     */
    public PushSettingBean(){

    }

    public PushSettingBean(int type, int state){
        this.type = type;
        this.state = state;

    }
}
