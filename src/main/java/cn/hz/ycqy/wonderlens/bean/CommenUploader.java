/*
 * Holds the two URLs returned after an image upload, with no logic.
 */
package cn.hz.ycqy.wonderlens.bean;

/**
 * 上传图片后返回的对象
 */
public class CommenUploader {
    public String uploadUrl;
    public String picUrl;
}
