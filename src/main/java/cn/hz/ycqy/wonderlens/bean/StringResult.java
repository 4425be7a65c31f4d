/*
 * Maps the JSON key openToken into content, next to a relative step.
 */
package cn.hz.ycqy.wonderlens.bean;

import com.google.gson.annotations.SerializedName;

public class StringResult {
    public int relativeStep;

    @SerializedName("openToken")
    public String content;
}
