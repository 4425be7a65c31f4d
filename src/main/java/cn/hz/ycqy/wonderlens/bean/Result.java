/*
 * Pairs a generic result value with an exception, so a caller can report either.
 */
package cn.hz.ycqy.wonderlens.bean;

public class Result<T> {
    public T result;
    public Exception exception;
}
