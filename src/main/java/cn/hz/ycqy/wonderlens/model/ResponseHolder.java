/*
 * Wraps one socket response bean in a package-private field set only by the constructor.
 */
package cn.hz.ycqy.wonderlens.model;

import cn.hz.ycqy.wonderlens.bean.SocketBean;

public class ResponseHolder {
    SocketBean.ResponseBean response;

    public ResponseHolder(SocketBean.ResponseBean response) {
        this.response = response;
    }
}
