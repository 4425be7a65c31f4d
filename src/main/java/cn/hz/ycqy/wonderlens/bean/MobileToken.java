/*
 * Holds a single validation token string and nothing else.
 */
package cn.hz.ycqy.wonderlens.bean;

public class MobileToken {

	public String validationToken;
}
