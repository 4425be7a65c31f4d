/*
 * Holds one page as a tree: frames (tabs) hold sections, and sections hold untyped child maps.
 * Around the tree sit the raw header and footer maps and an onLoad script function. mapping() has
 * to run after body is filled or edited, because pageCount, frameMapping and selected are computed
 * from the frames' display and selected flags, and getPageTitle and getSectionList use them to
 * turn a visible page position into a body index. addBrother, addChild, update and remove edit the
 * tree in place by _id from a ScriptAction; SectionWrapper reads typed values out of each child
 * map.
 */
package cn.hz.ycqy.wonderlens.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.holder.MapValues;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 页面数据类
 */
public class PageData {
    public String version;
    public String title;
    public String scripts;
    /**
     * Raw header map, turned into a PageHeader by getHeader through a Gson round trip;
     * getHeader(contact) writes into this map.
     */
    public HashMap<String, Object> header;
    public HashMap<String, Object> footer;
    /**
     * Frames in display order, including hidden ones; frameMapping indexes into this list.
     */
    public LinkedList<Frame> body;
    public Function onLoad;
    /**
     * Only mapping() sets this, so after body is edited it stays stale until mapping() runs again.
     */
    public int pageCount = 0;   // 页面切换控件使用的总页数
    /**
     * Null until the first mapping(); afterwards maps a visible page position to an index in body.
     */
    public SparseArray<Integer> frameMapping;   // 页面编号 - 故事集编号映射
    /**
     * Set by mapping() to the body index of the last frame whose selected flag is true, or -1 if
     * no frame has it.
     */
    public int selected = -1;    // 当前选中的故事集编号

    /**
     * 可调用的脚本函数及其参数。
     */
    public static class Function {
        /**
         * Name of the script function to call.
         */
        public String function;
        /**
         * Raw argument tokens: literals, or names that start with $ and are resolved by
         * flatParamList.
         */
        public List<String> args;
        /**
         * Resolved arguments, rebuilt by each flatParamList call, so the list is shared between
         * calls on the same Function.
         */
        public List<Object> paramList = new ArrayList<>();

        /**
         * Turns args into paramList and returns this so the call can be chained. Null or empty
         * tokens are dropped. Tokens that do not start with $ stay strings, except those ending in
         * ".0", which become ints. "$session" resolves to the application session, "$result" to
         * params[0], and any other "$name" to contact.get("name"), which is null if the key is
         * absent. For example, args ["3.0", "$title", "x"] with contact {title=A} gives [3, "A",
         * "x"].
         */
        public Function flatParamList(HashMap<String, Object> contact, Object ...params) {
            paramList.clear();

            // A Function parsed without an args entry has null args and gets an empty paramList.
            int size = args == null ? 0 : args.size();
            // 解析函数的参数列表，给所有的参数设置对应的值，给函数调用拓展使用
            for (int index = 0; index < size; index++) {
                String param = args.get(index);
                if (TextUtils.isEmpty(param)) continue;
                // Only a leading $ marks a reference, so "a$b" stays a literal.
                if (param.indexOf("$") != 0) {
                    // A number that went through an untyped Gson map is stored as a Double, and
                    // when written back as JSON and read as a String it comes back as text such as
                    // "3.0". This branch turns such text back into an int.
                    if (param.endsWith(".0")) {
                        try {
                            // The cast truncates: "3.0" gives 3. Text such as "abc.0" fails to
                            // parse and is kept as a string.
                            paramList.add((int) Double.parseDouble(param));
                        } catch (NumberFormatException e) {
                            paramList.add(param);
                        }
                    } else {
                        paramList.add(param);
                    }
                    continue;
                }

                // Drops the leading $; the rest is the key to resolve.
                param = param.substring(1);
                if ("session".equals(param)) {
                    paramList.add(CustomApplication.getSession());
                } else if ("result".equals(param)) {
                    // Needs at least one element in params, or indexing [0] throws
                    // ArrayIndexOutOfBoundsException.
                    paramList.add(params[0]);
                } else if (contact != null) {
                    paramList.add(contact.get(param));
                }
            }

            return this;
        }
    }

    /**
     * 内容板块。
     */
    public static class Frame {
        public String _id;              // 故事集编号，即内容板块编号
        public String tab;              // Tab项的文本内容，即故事集名称
        public boolean selected = false;  // 是否为选中的Tab，即默认的Tab项的选中状态
        public boolean display = true;   // 是否显示在头部Tab栏中
        public LinkedList<Section> body;  // 故事集中的内容列表
    }

    /**
     * 内容区。
     */
    public static class Section {
        public String _id;
        public boolean display = true;
        /**
         * Each map is one displayable item, read through SectionWrapper.
         */
        public LinkedList<HashMap<String, Object>> body;

        /**
         * 当前板块中，item的总数
         */
        public int getChildCount() {
            // A section with no body counts as empty instead of throwing.
            return body == null ? 0 : body.size();
        }
    }

    /**
     * Section页面中可显示的数据项封装类
     * 每个Section为一个分组
     * Child为每个组里的具体数据项
     * SectionWrapper中，存放了每个数据项对象，并提供了一些方法来获取数据项中具体的属性
     */
    public static class SectionWrapper {
        /**
         * True when the wrapper stands for a Section (a group row) and false for a child item.
         * Each constructor fills only section or only child, so the child getters need a child
         * wrapper.
         */
        private boolean sectionItem;
        private Section section;
        private HashMap<String, Object> child;
        /**
         * Set only by the two-argument Section constructor.
         */
        public boolean isFirst = false;

        /**
         * Group row that is not marked as the first one.
         */
        public SectionWrapper(Section section) {
            this(section, false);
        }

        public SectionWrapper(Section section, boolean first) {
            sectionItem = true;
            this.section = section;
            this.isFirst = first;
        }

        public SectionWrapper(HashMap<String, Object> child) {
            sectionItem = false;
            this.child = child;
        }

        public boolean isSection() {
            return sectionItem;
        }

        public Section getSection() {
            return section;
        }

        public HashMap<String, Object> getChild() {
            return child;
        }

        public List<HashMap<String, Object>> contentAsHashMapList() {
            // Reads "content" as a list of maps through get; the result is null when "content" is
            // absent.
            return get(new TypeToken<List<HashMap<String, Object>>>() {}, "content");
        }

        public int contentAsInt() {
            return MapValues.getIntOrZero(child, "content");
        }

        public List<Integer> contentAsIntList() {
            // Through the Gson round trip, numbers stored as Double, such as 2.0, come back as
            // Integer 2.
            return get(new TypeToken<List<Integer>>(){}, "content");
        }

        public String contentAsString() {
            return MapValues.getString(child, "content");
        }

        /**
         * Input stays allowed unless the item says otherwise.
         */
        public boolean canInput() {
            return MapValues.getBooleanOrDefault(child, "canInput", true);
        }

        public boolean isClicked() {
            return MapValues.getBoolean(child, "clicked");
        }

        public String getAlign() {
            return MapValues.getString(child, "align");
        }

        public String getAttachment() {
            return MapValues.getString(child, "attachment");
        }

        public String getBackground() {
            return MapValues.getString(child, "background");
        }

        public boolean getBorder() {
            return MapValues.getBoolean(child, "border");
        }

        public String getButtonContent() {
            return MapValues.getString(child, "buttonContent");
        }

        /**
         * Writes the stored value back out as JSON and parses it as a Function. When the value is
         * null, toJson gives "null" and the result is null.
         */
        public Function getOnButtonClick() {
            Gson gson = new Gson();
            Object function = MapValues.getObject(child, "onButtonClick");
            return gson.fromJson(gson.toJson(function), Function.class);
        }

        public int getColumnCount() {
            return MapValues.getIntOrZero(child, "columnCount");
        }

        public Object getContent() {
            return MapValues.getObject(child, "content");
        }

        public boolean getCountdown() {
            return MapValues.getBooleanOrDefault(child, "countdown", true);
        }

        public String getDescription() {
            return MapValues.getString(child, "description");
        }

        public String getDocId() {
            return MapValues.getString(child, "docId");
        }

        public int getDuration() {
            return MapValues.getIntOrZero(child, "duration");
        }

        public boolean getFoldable() {
            return MapValues.getBoolean(child, "foldable");
        }

        public int getFootBoundary() {
            // -1 is the default when no boundary is given.
            return MapValues.getIntOrDefault(child, "footBoundary", -1);
        }

        public String getForeground() {
            return MapValues.getString(child, "foreground");
        }

        public int getHeadBoundary() {
            return MapValues.getIntOrDefault(child, "headBoundary", -1);
        }

        public int getHeight() {
            return MapValues.getIntOrZero(child, "height");
        }

        // 当前Item总共占据的高度
        public int getHeightDisplay() {
            return MapValues.getIntOrZero(child, "heightDisplay");
        }

        public String getHint() {
            return MapValues.getString(child, "hint");
        }

        public String getIcon() {
            return MapValues.getString(child, "icon");
        }

        /**
         * The only getter that works for both kinds: a group row takes the Section's _id and a
         * child takes its "_id" entry.
         */
        public String getId() {
            return isSection() ? section._id : MapValues.getString(child, "_id");
        }

        public String getImage() {
            return MapValues.getString(child, "image");
        }

        public boolean getLens() {
            return MapValues.getBoolean(child, "lens");
        }

        public boolean getLined() {
            return MapValues.getBooleanOrDefault(child, "lined", true);
        }

        /**
         * Reads child directly, so on a group-row wrapper (child null) this throws
         * NullPointerException.
         */
        public List<LocationBean> getLocations() {
            Gson gson = new Gson();
            Object locations = child.get("locations");
            return gson.fromJson(gson.toJson(locations), new TypeToken<List<LocationBean>>(){}.getType());
        }

        public boolean getLoop() {
            return MapValues.getBoolean(child, "loop");
        }

        public String getMapTitle() {
            return MapValues.getString(child, "mapTitle");
        }

        /**
         * Same round trip as getLocations; a missing key gives null.
         */
        public List<Integer> getMarkPoints() {
            Gson gson = new Gson();
            Object markPoints = child.get("markPoints");
            return gson.fromJson(gson.toJson(markPoints), new TypeToken<List<Integer>>(){}.getType());
        }

        public int getMax() {
            return MapValues.getIntOrZero(child, "max");
        }

        public int getMin() {
            return MapValues.getIntOrZero(child, "min");
        }

        public int getNodeId() {
            return MapValues.getIntOrZero(child, "nodeId");
        }

        public String getNotDownloadedButtonContent() {
            return MapValues.getString(child, "notDownloadedButtonContent");
        }

        public Function getOnClick() {
            Gson gson = new Gson();
            Object listener = MapValues.getObject(child, "onClick");
            return gson.fromJson(gson.toJson(listener), Function.class);
        }

        public Function getOnImageClick() {
            Gson gson = new Gson();
            Object listener = MapValues.getObject(child, "onImageClick");
            return gson.fromJson(gson.toJson(listener), Function.class);
        }

        public Function getOnContentClick() {
            Gson gson = new Gson();
            Object listener = MapValues.getObject(child, "onContentClick");
            return gson.fromJson(gson.toJson(listener), Function.class);
        }

        /**
         * Unlike the other listeners, this value is stored as JSON text and parsed directly
         * instead of being written out first.
         */
        public Function getOnTimeout() {
            Gson gson = new Gson();
            String listener = MapValues.getString(child, "onTimeout");
            return gson.fromJson(listener, Function.class);
        }

        public boolean getOpened() {
            return MapValues.getBoolean(child, "opened");
        }

        public int getPosition() {
            return MapValues.getIntOrZero(child, "position");
        }

        public float getRatio() {
            return MapValues.getFloat(child, "ratio");
        }

        public String getResource() {
            return MapValues.getString(child, "resource");
        }

        public String getResult() {
            return MapValues.getString(child, "result");
        }

        public int getRowCount() {
            return MapValues.getIntOrZero(child, "rowCount");
        }

        public String getSecondaryType() {
            return MapValues.getString(child, "secondaryType");
        }

        /**
         * Combines the two type fields, e.g. type "image" with secondaryType "round" gives
         * "image-round", and with no secondaryType just "image". Group rows have no type and
         * return null.
         */
        public String getType() {
            if (isSection()) return null;
            String secondaryType = MapValues.getString(child, "secondaryType");
            return MapValues.getString(child, "type")
                    + (TextUtils.isEmpty(secondaryType) ? "" : "-" + secondaryType);
        }

        /**
         * Any failure while reading or converting, including a null child on a group-row wrapper,
         * yields null instead of an exception.
         */
        public PageShare getShare() {
            Gson gson = new Gson();
            PageShare bean = null;
            try {
                Object share = child.get("share");
                bean = gson.fromJson(gson.toJson(share), new TypeToken<PageShare>() {}.getType());
            } catch (java.lang.Exception ignore) {
            }
            return bean;
        }

        public String getSnapshot() {
            return MapValues.getString(child, "snapshot");
        }

        public String getStateString() {
            return MapValues.getString(child, "state");
        }

        /**
         * Same "state" key as getStateString, read as an int.
         */
        public int getState() {
            return MapValues.getIntOrZero(child, "state");
        }

        public String getStyle() {
            return MapValues.getString(child, "style");
        }

        public String getSubContent() {
            return MapValues.getString(child, "subContent");
        }

        public String getSubForeground() {
            return MapValues.getString(child, "subForeground");
        }

        public String getSubTitle() {
            return MapValues.getString(child, "subTitle");
        }

        public long getTimePoint() {
            return MapValues.getLong(child, "timePoint");
        }

        public String getTitle() {
            return MapValues.getString(child, "title");
        }

        /**
         * "values" holds JSON text, e.g. ["a","b"], which is parsed here into a list of strings.
         */
        public List<String> getValues() {
            String values = MapValues.getString(child, "values");
            Gson gson = new Gson();
            return gson.fromJson(values, new TypeToken<List<String>>(){}.getType());
        }

        // 不解析values字段的字符串内容
        public String getValuesString() {
            return MapValues.getString(child, "values");
        }

        public int getWidth() {
            return MapValues.getIntOrZero(child, "width");
        }

        // 当前Item总共占据的宽度
        public int getWidthDisplay() {
            return MapValues.getIntOrZero(child, "widthDisplay");
        }

        public float getWidthRelative() {
            return MapValues.getFloat(child, "widthRelative");
        }

        public String getWlkey() {
            return MapValues.getString(child, "wlkey");
        }

        public boolean isLocked() {
            return MapValues.getBoolean(child, "locked");
        }

        /**
         * Converts the untyped value under key into the type the token describes by writing it out
         * as JSON and reading it back. A missing key returns null. The child map must not be null.
         */
        public <T> T get(TypeToken<T> token, String key) {
            Object object = child.get(key);
            return object == null ? null : new Gson().fromJson(new Gson().toJson(object), token.getType());
        }
    }


    /**
     * One script edit. _id names the target frame, section or child. pos is "before" or "after"
     * for addBrother. index is the insert position for addChild, where -1 means append. object is
     * the payload, converted into the needed shape by the as* methods.
     */
    public static class ScriptAction {
        public String action;
        public String content;
        public Object object;
        public String _id;
        public String pos;
        /**
         * -1 means append; addChild writes the position it resolved back into this field.
         */
        public int index = -1;
        public String pageUrl;

        /**
         * Writes object out as JSON and reads it back as a map. update uses the map to check which
         * keys the payload actually contains.
         */
        public HashMap<String, Object> asMap() {
            Gson gson = new Gson();
            return gson.fromJson(gson.toJson(object), new TypeToken<HashMap<String, Object>>() {}.getType());
        }

        public Frame asFrame() {
            Gson gson = new Gson();
            // Fields that are absent from the payload take Frame's defaults: selected false,
            // display true.
            return gson.fromJson(gson.toJson(object), Frame.class);
        }

        public Section asSection() {
            Gson gson = new Gson();
            return gson.fromJson(gson.toJson(object), new TypeToken<Section>() {}.getType());
        }

        public HashMap<String, Object> asChild() {
            Gson gson = new Gson();
            return gson.fromJson(gson.toJson(object), new TypeToken<HashMap<String, Object>>() {}.getType());
        }
    }

    /**
     * 对当前内容中的Tab项的数量和选中的Tab项的编号进行映射
     * @return Tab项的数量
     */
    public int mapping() {
        // Resets the derived state first so that stale values do not survive a rebuild.
        selected = -1;
        if (frameMapping == null) {
            frameMapping = new SparseArray<>();
        } else {
            frameMapping.clear();
        }

        int size = body == null ? 0 : body.size();
        pageCount = 0;
        for (int index = 0; index < size; index++) {
            Frame frame = body.get(index);
            if (frame.selected) { selected = index; }
            // Hidden frames get no page position. For example, display flags [true, false, true]
            // give frameMapping {0→0, 1→2} and pageCount 2.
            if (frame.display) { frameMapping.put(pageCount++, index); }
        }
        return pageCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getPageTitle(int position) {
        // A position at or past pageCount yields an empty title instead of an exception.
        if (getPageCount() <= position) {
            return "";
        } else if (body.get(frameMapping.get(position)) == null) {
            return "";
        } else {
            return body.get(frameMapping.get(position)).tab;
        }
    }

    /**
     * A valid position whose frame has no body returns that null body, not an empty list.
     */
    public LinkedList<Section> getSectionList(int position) {
        if (getPageCount() <= position) {
            return new LinkedList<>();
        } else if (body.get(frameMapping.get(position)) == null) {
            return new LinkedList<>();
        } else {
            return body.get(frameMapping.get(position)).body;
        }
    }

    public int getSelected() {
        return selected;
    }

    public PageHeader getHeader() {
        if (header == null) return null;
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(header), PageHeader.class);
    }

    public PageFooter getFooter() {
        if (footer == null) return null;
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(footer), PageFooter.class);
    }

    /**
     * Copies contact into the stored header map before converting it, so the merge lasts and
     * contact keys overwrite existing ones. contact must not be null.
     */
    public PageHeader getHeader(HashMap<String, Object> contact) {
        if (this.header == null) return null;
        header.putAll(contact);
        return getHeader();
    }

    public PageFooter getFooter(HashMap<String, Object> contact) {
        if (this.footer == null) return null;
        footer.putAll(contact);
        return getFooter();
    }

    /**
     * Inserts the payload next to the frame, section or child whose _id matches. It returns the
     * new frame's index when a frame is inserted, and -1 when the insert goes into a section or
     * child list or pos is neither "before" nor "after".
     */
    public int addBrother(ScriptAction action) {
        int result = -1;
        if (body != null) {
            int len = body.size();
            // With no target id the payload becomes a new last frame, and its index is returned.
            if (TextUtils.isEmpty(action._id)) {
                body.add(len, action.asFrame());
                result = len;   // body插入成功，返回插入后的页面编号
            } else {
                for (int i = 0; i < len; i++) {
                    Frame frame = body.get(i);
                    if (frame == null) continue;
                    // A frame match stops the whole search. A section or child match only leaves
                    // its own inner loop, and the outer loops carry on.
                    if (frame._id.equals(action._id)) {
                        int index = -1;
                        if ("before".equals(action.pos)) {
                            index = i;
                        } else if ("after".equals(action.pos)) {
                            index = i + 1;
                        }
                        // A pos other than "before" or "after" inserts nothing, and -1 is
                        // returned.
                        if (index != -1) {
                            body.add(index, action.asFrame());
                        }
                        result = index;
                        break;
                    }

                    LinkedList<Section> sectionList = frame.body;
                    int childSize = sectionList == null ? 0 : sectionList.size();
                    for (int j = 0; j < childSize; j++) {
                        Section section = sectionList.get(j);
                        if (section == null) continue;
                        if (action._id.equals(section._id)) {
                            if ("before".equals(action.pos)) {
                                sectionList.add(j, action.asSection());
                            } else if ("after".equals(action.pos)) {
                                sectionList.add(j + 1, action.asSection());
                            }
                            break;
                        }

                        LinkedList<HashMap<String, Object>> childList = section.body;
                        int grandSize = childList == null ? 0 : childList.size();
                        for (int k = 0; k < grandSize; k++) {
                            HashMap<String, Object> contact = childList.get(k);
                            if (contact == null) break;
                            if (action._id.equals(MapValues.getString(contact, "_id"))) {
                                if ("before".equals(action.pos)) {
                                    childList.add(k, action.asChild());
                                } else if ("after".equals(action.pos)) {
                                    childList.add(k + 1, action.asChild());
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adds the payload as a child of the target: no _id makes it a frame in body, a frame id makes
     * it a Section in that frame, and a section id makes it a child map in that section. Only the
     * frame case returns an index; the others return -1. An index past the end of the list throws
     * IndexOutOfBoundsException.
     */
    public int addChild(ScriptAction action) {
        int result = -1;
        if (body == null) return result;

        int len = body.size();
        if (TextUtils.isEmpty(action._id)) {
            // 将action中的内容作为一个frame加入到body中
            if (action.index == -1) {
                // Writes the resolved position back into the action, so a reused action keeps this
                // index.
                action.index = len;
            }
            body.add(action.index, action.asFrame());
            result = action.index;
        } else {
            for (int i = 0; i < len; i++) {
                Frame frame = body.get(i);
                if (frame == null) continue;
                if (frame._id.equals(action._id)) {
                    // 将action中的内容作为一个Section加入到frame.body中
                    System.out.println("action index before--------->" + action.index);
                    // Creates the list on first use so a frame without sections can still take
                    // one.
                    if (frame.body == null) {
                        frame.body = new LinkedList<>();
                    }
                    if (action.index == -1) {
                        action.index = frame.body.size();
                    }
                    System.out.println("action index after--------->" + action.index);
                    frame.body.add(action.index, action.asSection());
                    result = -1;
                    break;
                }

                LinkedList<Section> sections = frame.body;
                int childSize = sections == null ? 0 : sections.size();
                for (int j = 0; j < childSize; j++) {
                    Section section = sections.get(j);
                    if (action._id.equals(section._id)) {
                        // 将action中的内容作为一个`HashMap<String, Object>`加入到section.body中
                        if (section.body == null) {
                            section.body = new LinkedList<>();
                        }
                        if (action.index == -1) {
                            action.index = section.body.size();
                        }
                        section.body.add(action.index, action.asMap());
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Changes only the fields whose keys appear in the payload on the matching frame or section,
     * or merges the payload into the matching child map. It returns the frame index for a frame
     * match and -1 otherwise.
     */
    public int update(ScriptAction action) {
        int result = -1;
        int len = body == null ? 0 : body.size();
        for (int i = 0; i < len; i++) {
            Frame frame = body.get(i);
            if (frame == null) continue;
            if (frame._id.equals(action._id)) {
                // 更新`frame`中的成员变量，按需赋值
                HashMap<String, Object> map = action.asMap();
                Frame mapFrame = action.asFrame();
                if (map.containsKey("_id")) {
                    frame._id = mapFrame._id;
                }
                if (map.containsKey("tab")) {
                    frame.tab = mapFrame.tab;
                }
                if (map.containsKey("selected")) {
                    frame.selected = mapFrame.selected;
                }
                if (map.containsKey("display")) {
                    frame.display = mapFrame.display;
                }
                if (map.containsKey("body")) {
                    frame.body = mapFrame.body;
                }
                result = i;
                break;
            }

            LinkedList<Section> sectionList = frame.body;
            int childSize = sectionList == null ? 0 : sectionList.size();
            for (int j = 0; j < childSize; j++) {
                Section section = sectionList.get(j);
                if (section == null) continue;
                if (action._id.equals(section._id)) {
                    // 更新`section`中的成员变量，按需赋值
                    HashMap<String, Object> map = action.asMap();
                    Section mapSection = action.asSection();
                    if (map.containsKey("_id")) {
                        section._id = mapSection._id;
                    }
                    if (map.containsKey("display")) {
                        section.display = mapSection.display;
                    }
                    if (map.containsKey("body")) {
                        section.body = mapSection.body;
                    }
                    break;
                }

                LinkedList<HashMap<String, Object>> childList = section.body;
                int grandSize = childList == null ? 0 : childList.size();
                for (int k = 0; k < grandSize; k++) {
                    HashMap<String, Object> child = childList.get(k);
                    if (child == null) continue;
                    if (action._id.equals(MapValues.getString(child, "_id"))) {
                        // 更新child中的值，按需赋值处理
                        HashMap<String, Object> map = new HashMap<>(child);
                        map.putAll(action.asChild());
                        childList.set(k, map);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Deletes the first matching frame and returns its former index. Removing a section or child
     * returns -1, and the search goes on through later frames.
     */
    public int remove(ScriptAction action) {
        int len = body == null ? 0 : body.size();
        for (int i = 0; i < len; i++) {
            Frame frame = body.get(i);
            if (frame == null) continue;
            if (frame._id.equals(action._id)) {
                body.remove(i);
                return i;
            }

            LinkedList<Section> sectionList = frame.body;
            int childSize = sectionList == null ? 0 : sectionList.size();
            for (int j = 0; j < childSize; j++) {
                Section section = sectionList.get(j);
                if (section == null) continue;
                if (action._id.equals(section._id)) {
                    sectionList.remove(j);
                    break;
                }

                LinkedList<HashMap<String, Object>> childList = section.body;
                int grandSize = childList == null ? 0 : childList.size();
                for (int k = 0; k < grandSize; k++) {
                    HashMap<String, Object> child = childList.get(k);
                    if (child == null) continue;
                    if (action._id.equals(MapValues.getString(child, "_id"))) {
                        childList.remove(k);
                        break;
                    }
                }
            }
        }

        return -1;
    }
}
