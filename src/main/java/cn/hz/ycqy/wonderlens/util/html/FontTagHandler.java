package cn.hz.ycqy.wonderlens.util.html;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import cn.hz.ycqy.wonderlens.util.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

/**
 * 处理自定义的wlfont标签，按其color和size属性设置文字样式
 */

public class FontTagHandler implements Html.TagHandler {
    private int fontStart = 0;
    private int fontEnd = 0;
    /**
     * Cleared whenever a tag's attributes are read, so it holds only that tag's attributes.
     */
    final HashMap<String, String> attributes = new HashMap<String, String>();

    /**
     * 通过反射读取当前标签的属性
     */
    private void readAttributes(XMLReader xmlReader){
        try {
            // Reads private fields of the reader's current element by reflection. data holds five
            // strings per attribute: index 1 is the name and index 4 the value. Any failure is
            // swallowed and leaves the map unchanged.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[])dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer)lengthField.get(atts);

            attributes.clear();
            for(int i = 0; i < len; i++){
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception je) {/*Do nothing*/}
    }

    public void startFont(String tag, Editable output, XMLReader xmlReader) {
        LogUtil.logError("startFont: out="+output);
        //Get the start position of the font tag and save it down
        fontStart = output.length();
    }
    public void endFont(String tag, Editable output, XMLReader xmlReader) {
        LogUtil.logError("endFont: out="+output);
        //Get the end position of the font tag
        fontEnd = output.length();
        //get the attributes we saved earlier
        final String color = attributes.get("color");
        final String sizeValue = attributes.get("size");
        // "16px" becomes "16"; a value without "px" is used as is.
        final String size = sizeValue == null ? null : sizeValue.split("px")[0];
        //typecast properly as the parsed html data might not be always valid
        if(!TextUtils.isEmpty(color)){
            try {
                output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), fontStart, fontEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {/*Invalid color, skip it*/}
        }
        if(!TextUtils.isEmpty(size)){
            try {
                // true means the size is in dip, so "16px" renders as 16 dip.
                output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size), true), fontStart, fontEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {/*Invalid size, skip it*/}
        }
    }
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Runs for every tag, opening or closing, so the map reflects the most recently parsed
        // element.
        readAttributes(xmlReader);
        if(tag.equalsIgnoreCase("wlfont")){
            if(opening){
                startFont(tag, output, xmlReader);
            } else {
                endFont(tag, output, xmlReader);
            }
        }
    }
}
