/*
 * Describes script edits as a modified list of Items. Each Item has a method string, expected to
 * be one of the four constants, group and model offsets, and untyped content that is converted on
 * demand.
 */
package cn.hz.ycqy.wonderlens.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ScriptResult {

    public static final String MODEL_REPLACE = "model-replace";
    public static final String MODEL_UPDATE = "model-update";
    public static final String MODEL_PUT = "model-put";
    public static final String GROUP_PUT = "group-put";

    public static class Item {
        public String method;
        public int groupOffset;
        public int modelOffset;
        public Object content;

        /**
         * Gets a typed value by writing the loosely typed content, such as Gson's maps and lists,
         * back to JSON and parsing it with the token's type. Null content returns null.
         */
        public <T> T getContent(TypeToken<T> token) {
            if (content == null) {
                return null;
            } else {
                Gson gson = new Gson();
                String s = gson.toJson(content);
                T c = gson.fromJson(s, token.getType());
                return c;
            }
        }

        public NodeData.Item contentAsNodeDataItem() {
            // The anonymous TypeToken subclass keeps the generic type at runtime, so the List
            // element type survives erasure.
            return getContent(new TypeToken<NodeData.Item>() {
            });
        }

        public List<NodeData.Item> contentAsNodeDataItemList() {
            return getContent(new TypeToken<List<NodeData.Item>>() {
            });
        }
    }

    public List<Item> modified;
}
