/*
 * Holds a requested code's key and its remaining time, timeRemain.
 */
package cn.hz.ycqy.wonderlens.bean;

public class RequireCodeResult {
	public int timeRemain;

	public String key;
}
