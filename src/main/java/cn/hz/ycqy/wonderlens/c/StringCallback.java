/*
 * Receives one string result; JsBridge uses it to deliver the value passed to finish.
 */
package cn.hz.ycqy.wonderlens.c;

public interface StringCallback {
    void onResult(String result);
}
