/*
 * Empty marker type with no fields or methods; it carries no data.
 */
package cn.hz.ycqy.wonderlens.model;

public class GroupGap {
}
