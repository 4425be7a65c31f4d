/*
 * Holds a server error code and message; within this package the simple name Exception refers to
 * this class, so code here must write java.lang.Exception for the standard one.
 */
package cn.hz.ycqy.wonderlens.bean;

/**
 * 服务器数据异常
 */
public class Exception {
    public int code;
    public String message;
}
