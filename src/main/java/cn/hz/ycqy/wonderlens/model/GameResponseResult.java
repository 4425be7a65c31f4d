/*
 * Pairs a parsed game response with an error so one value can carry either outcome; nothing
 * enforces which one is set.
 */
package cn.hz.ycqy.wonderlens.model;

import cn.hz.ycqy.wonderlens.bean.GameResponseBean;

public class GameResponseResult {
    public GameResponseBean response;
    public Throwable error;

    public GameResponseResult(GameResponseBean response, Throwable error){
        this.response = response;
        this.error = error;
    }
}
