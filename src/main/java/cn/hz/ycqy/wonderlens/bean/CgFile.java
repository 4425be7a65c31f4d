/*
 * Holds one file or folder entry: name, size, path and selection flag.
 */
package cn.hz.ycqy.wonderlens.bean;

/**
 * 表示当前目录中的文件或者文件夹对象
 */
public class CgFile {
    public String name;
    public long size;
    public boolean selected;
    public String path;
}
