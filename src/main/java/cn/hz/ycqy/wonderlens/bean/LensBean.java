/*
 * Serializable lens record whose identity is its id alone. equals and hashCode use only id, so two
 * beans that share an id compare equal even when their other fields differ. toJson writes every
 * field with a fresh Gson.
 */
package cn.hz.ycqy.wonderlens.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class LensBean implements Serializable{
    public int id;
    public String name;
    public String description;
    public String resKey;
    public String resVerify;
    public String resUrl;
    public String thumbUrl;
    public String pageUrl;
    public String tag;
    public String author;
    public boolean equip;

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof LensBean) {
                return ((LensBean) o).id == id;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String toJson(){
        return new Gson().toJson(this);
    }
}
