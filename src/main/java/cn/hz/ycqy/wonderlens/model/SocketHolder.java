/*
 * Wraps one socket bean in a public field set by the constructor.
 */
package cn.hz.ycqy.wonderlens.model;

import cn.hz.ycqy.wonderlens.bean.SocketBean;

public class SocketHolder {
    public SocketBean socket;

    public SocketHolder(SocketBean socket) {
        this.socket = socket;
    }
}
