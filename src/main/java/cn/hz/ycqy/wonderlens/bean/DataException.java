/*
 * Unchecked exception that carries a numeric error code alongside its message.
 */
package cn.hz.ycqy.wonderlens.bean;

/**
 * 数据异常 <br>
 * 当通过网络传过来的错误标志或其它异常时，将封装成本类<br>
 *
 */
public class DataException extends RuntimeException {
    public int code;

    public DataException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
