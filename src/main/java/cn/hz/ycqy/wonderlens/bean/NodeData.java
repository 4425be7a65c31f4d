/*
 * Models a node's page as data: a header, a background photo, a body of item rows and named
 * scripts, with each Item's type strings naming its kind. In most nested value types, compareTo
 * acts as a field-by-field equality test: it returns 0 when every compared field matches and 1
 * otherwise, never -1, so it gives no sort order. equals builds on compareTo, while objEqual and
 * listEqual supply the null-tolerant field and list checks. IllustratedComparator is the one real
 * ordering; it sorts Gson maps by configurable numeric properties.
 */
package cn.hz.ycqy.wonderlens.bean;

import cn.hz.ycqy.wonderlens.component.BaseComponent;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.Comparator;
import java.util.List;

public class NodeData {
    /**
     * String values matched against an Item's type as sent in JSON; a constant's name need not
     * mirror its string, as with TYPE_FOLD holding "collapse".
     */
    public static final String TYPE_ICON = "icon";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_PASSWORD = "password";
    public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_RADIO = "radio";
    public static final String TYPE_SWITCH = "switch";
    public static final String TYPE_FOLD = "collapse";
    public static final String TYPE_COLOSE = "close";
    public static final String TYPE_BUTTON = "button";
    public static final String TYPE_LOCK = "lock";
    public static final String TYPE_CAROUSEL = "carousel";
    public static final String TYPE_STRIP = "strip";
    public static final String TYPE_MAP = "map";
    public static final String TYPE_HTML5 = "html5";
    public static final String TYPE_RESOURCE = "resource";
    public static final String TYPE_WINDOW = "window";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_NEW_PAGE_TEXT = "newpage-text";
    public static final String TYPE_DOUBLE_NEW_PAGE_TEXT = "double-newpage-text";

    public static final String TYPE_ROLL_IMAGE = "roll-image";
    public static final String TYPE_TIMER = "timer";
    public static final String TYPE_HORIZONAL = "horizontal";
    public static final String TYPE_VERTIVAL = "vertical";
    public static final String TYPE_MULTI_IMAGE = "multi-image";
    public static final String TYPE_ILLUSTRATED = "illustrated";
    public static final String TYPE_CHEST = "chest";
    public static final String TYPE_STATISTIC = "statistic";
    public static final String TYPE_EVALUATION = "evaluation";
    public static final String TYPE_RADAR = "radar";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_GATHER_TEXT= "gather-text";
    public static final String TYPE_GATHER_IMAGE= "gather-image";
    public static final String TYPE_IMAGE_TEXT= "imageText";

    public NodeBean nodeBean;
    public int nodeId;
    /**
     * Page background, compared through Photo's four-field equality.
     */
    public Photo background;
    public Header header;
    /**
     * Two-level list of items; Gson fills it from a JSON array of arrays, keeping the order of
     * both levels.
     */
    public List<List<Item>> body;
    /**
     * Script strings keyed by name, held in Gson's insertion-ordered LinkedTreeMap rather than a
     * plain Map.
     */
    public LinkedTreeMap<String, String> scripts;

    public static class RadarHintElement {
        public String name;
        public String hint;
    }

    /**
     * Plain holder with no comparison logic, unlike most nested types here.
     */
    public static class RadarScaleElement {
        public String name;
        public float ratio;
    }

    /**
     * Compared by name, numerator and denominator; it has no equals override, so equals stays
     * identity-based.
     */
    public static class RadarItem implements Comparable<RadarItem> {
        public String name;
        public int numerator;
        public int denominator;

        @Override
        public int compareTo(RadarItem other) {
            // Names "a" and "a" with 1/2 against 1/3 differ in denominator, so the result is 1,
            // and swapping the arguments also gives 1.
            boolean equal = objEqual(name, other.name)
                    && numerator == other.numerator
                    && denominator == other.denominator;
            return equal ? 0 : 1;
        }
    }


    /**
     * A null list counts as empty, so null and [] are equal. Otherwise elements are compared
     * pairwise with objEqual, which calls each element's equals, so order matters: [a,b] and [b,a]
     * differ.
     */
    public static <T> boolean listEqual(List<T> list1, List<T> list2) {
        int size = list1 == null ? 0 : list1.size();
        int size1 = list2 == null ? 0 : list2.size();
        if (size != size1) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (!objEqual(list1.get(i), list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static class Statistic implements Comparable<Statistic> {
        public String image;
        public String content;
        public int numerator;
        public int denominator;
        public boolean highlight;

        @Override
        public int compareTo(Statistic other) {
            boolean equals = objEqual(image, other.image)
                    && objEqual(content, other.content)
                    && numerator == other.numerator
                    && denominator == other.denominator
                    && highlight == other.highlight;

            return equals ? 0 : 1;
        }


        /**
         * Equal only when compareTo finds all five fields matching; any non-Statistic argument,
         * null included, is unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof Statistic) {
                return compareTo((Statistic) o) == 0;
            }
            return false;
        }
    }

    public static class ButtonContent implements Comparable<ButtonContent> {
        public String content;
        public String detail;

        @Override
        public int compareTo(ButtonContent other) {
            // Both strings are compared null-safely, so two buttons with null detail and the same
            // content are equal.
            boolean equals = objEqual(content, other.content)
                    && objEqual(detail, other.detail);
            return equals ? 0 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof ButtonContent) {
                return compareTo((ButtonContent) o) == 0;
            }
            return false;
        }
    }

    public static class Treasure implements Comparable<Treasure> {
        public String icon;
        public String title;
        public String description;
        public int quantity;
        public boolean buttonClicked;
        public boolean buttonLocked;
        public String buttonContent;
        public String checkEndPoint;
        public String rightSideText;

        @Override
        public int compareTo(Treasure other) {
            // All nine fields take part, so flipping buttonClicked alone makes two otherwise
            // identical treasures unequal.
            boolean equals = objEqual(icon, other.icon)
                    && objEqual(title, other.title)
                    && objEqual(description, other.description)
                    && quantity == other.quantity
                    && buttonClicked == other.buttonClicked
                    && buttonLocked == other.buttonLocked
                    && objEqual(buttonContent, other.buttonContent)
                    && objEqual(checkEndPoint, other.checkEndPoint)
                    && objEqual(rightSideText, other.rightSideText);

            return equals ? 0 : 1;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof Treasure) {
                return compareTo((Treasure) o) == 0;
            }
            return false;
        }
    }

    public static class Sheet implements Comparable<Sheet> {
        public String icon;
        public String name;
        public int peak;
        public List<String> level;

        @Override
        public int compareTo(Sheet other) {
            // level goes through listEqual, so a null level equals an empty level list.
            boolean equals = peak == other.peak
                    && objEqual(icon, other.icon)
                    && objEqual(name, other.name)
                    && listEqual(level, other.level);
            return equals ? 0 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof Sheet) {
                return compareTo((Sheet) o) == 0;
            }
            return false;
        }
    }

    /**
     * Elements of Item.body; Item's comparison reaches this equals through listEqual.
     */
    public static class MultiImageBtnItem implements Comparable<MultiImageBtnItem> {
        public boolean clicked;
        public String image;
        public String content;
        public String checkEndPoint;

        @Override
        public int compareTo(MultiImageBtnItem other) {
            boolean equal = objEqual(image, other.image)
                    && objEqual(content, other.content)
                    && objEqual(checkEndPoint, other.checkEndPoint)
                    && clicked == other.clicked;
            return equal ? 0 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof MultiImageBtnItem) {
                return compareTo((MultiImageBtnItem) o) == 0;
            }
            return false;
        }
    }

    /**
     * Used as Item.photo and NodeData.background; Item compares it through objEqual, which reaches
     * this equals.
     */
    public static class Photo implements Comparable<Photo> {
        public String image;
        public int width;
        public int height;
        public String detail;

        @Override
        public int compareTo(Photo other) {
            boolean equals = objEqual(image, other.image)
                    && width == other.width
                    && height == other.height
                    && objEqual(detail, other.detail);
            return equals ? 0 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof Photo) {
                return compareTo((Photo) o) == 0;
            }
            return false;
        }
    }

    public static class Length implements Comparable<Length> {
        public int min;
        public int max;

        @Override
        public int compareTo(Length other) {
            // Two lengths are equal only when both min and max match; an Item whose length is null
            // equals only another with a null length.
            boolean equal = min == other.min && max == other.max;
            return equal ? 0 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof Length) {
                return compareTo((Length) o) == 0;
            }
            return false;
        }
    }

    public static class IllustratedItem implements Comparable<IllustratedItem> {
        public String image;
        public boolean locked;
        public int id;
        public int quantity;
        public String detail;

        @Override
        public int compareTo(IllustratedItem other) {
            // id is one of five compared fields, so the same id with a different quantity counts
            // as a different item.
            boolean equal = objEqual(image, other.image)
                    && locked == other.locked
                    && id == other.id
                    && quantity == other.quantity
                    && objEqual(detail, other.detail);
            return equal ? 0 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof IllustratedItem) {
                return compareTo((IllustratedItem) o) == 0;
            }
            return false;
        }
    }

    /**
     * One piece of page content, whose kind is named by type and secondaryType. content and
     * prioritizer stay untyped so Gson can fill them with whatever the JSON holds, and the
     * contentAs and getContent helpers convert content when it is read.
     */
    public static class Item implements Comparable<Item> {
        public long timePoint;
        public String docId;
        public String type;
        public String secondaryType;
        /**
         * Gson stores a String, a Double for numbers, a Boolean, a list or a map here, depending
         * on the JSON.
         */
        public Object content;
        public String text;
        public String topText;
        public String midText;
        public String rightText;
        public String bottomText;
        public String title;
        public String icon;
        public String image;
        public List<Sheet> sheet;
        public List<Treasure> treasure;
        public String hint;
        public String keyboard;
        public int width;
        public int height;
        public float widthRelative;
        public int duration;
        public List<String> values;
        public String checkEndPoint;
        public String snapshot;
        public Photo photo;
        public boolean locked;
        public String buttonContent;
        public String buttonLoseContent;
        public String buttonNotDownloadedContent;
        public String buttonDownloadedContent;
        public String style;
        public String result;
        public String detail;
        public boolean clicked;
        public boolean click;
        public boolean loop;
        public boolean hide;
        /**
         * Sub-items compared element by element through listEqual and MultiImageBtnItem.equals.
         */
        public List<MultiImageBtnItem> body;
        public Length length;
        public String secondaryHint;
        public boolean hideDenominator;
        public boolean renderNegativeBar;
        public boolean percentageStyle;
        /**
         * Untyped like content, and compared by its JSON form for the same reason.
         */
        public Object prioritizer;
        public int rows;
        public int columns;
        public String url;
        public String align;
        public String resource;
        public String description;
        public boolean countdown;
        public String verify;
        public String wlkey;
        public String buttonText;
        public int state;
        public String buttonEquipedContent;
        public boolean buttonLocked;
        public String pageUrl;
        public List<Integer> markPoints;
        public List<LocationBean> locations;
        public int widthDisplay;
        public int heightDisplay;
        public String emptyButtonContent;

        /**
         * Converts content to the requested type by a JSON round trip, for example turning a
         * LinkedTreeMap into a typed object; null content yields null, and a shape mismatch makes
         * Gson throw.
         */
        public <T> T getContent(TypeToken<T> typeToken) {
            if (content == null) return null;
            Gson gson = new Gson();
            return gson.fromJson(gson.toJson(this.content), typeToken.getType());
        }

        /**
         * An item counts as solved once it has any content at all, even an empty string or false.
         */
        public boolean isSolved() {
            return content != null;
        }

        @Override
        public int compareTo(Item other) {
            // content and prioritizer are compared as JSON text, so two separately parsed maps
            // with the same entries in the same order match. text, bottomText, widthRelative and
            // loop are not compared, so items that differ only in those are equal, and a field
            // added to Item is ignored here until it is listed.
            Gson gson = new Gson();
            boolean equal = objEqual(type, other.type)
                    && objEqual(secondaryType, other.secondaryType)
                    && objEqual(gson.toJson(content), gson.toJson(other.content))
                    && objEqual(title, other.title)
                    && objEqual(icon, other.icon)
                    && objEqual(image, other.image)
                    && objEqual(hint, other.hint)
                    && objEqual(keyboard, other.keyboard)
                    && objEqual(checkEndPoint, other.checkEndPoint)
                    && objEqual(snapshot, other.snapshot)
                    && objEqual(buttonContent, other.buttonContent)
                    && objEqual(style, other.style)
                    && objEqual(result, other.result)
                    && objEqual(detail, other.detail)
                    && clicked == other.clicked
                    && click == other.click
                    && locked == other.locked
                    && width == other.width
                    && height == other.height
                    && duration == other.duration
                    && listEqual(values, other.values)
                    && objEqual(photo, other.photo)
                    && listEqual(treasure, other.treasure)
                    && listEqual(sheet, other.sheet)
                    && listEqual(body, other.body)
                    && objEqual(length, other.length)
                    && objEqual(secondaryHint, other.secondaryHint)
                    && hideDenominator == other.hideDenominator
                    && renderNegativeBar == other.renderNegativeBar
                    && percentageStyle == other.percentageStyle
                    && objEqual(gson.toJson(prioritizer), gson.toJson(other.prioritizer))
                    && rows == other.rows
                    && columns == other.columns
                    && objEqual(url, other.url)
                    && objEqual(align, other.align)
                    && objEqual(resource, other.resource)
                    && objEqual(description, other.description)
                    && timePoint == other.timePoint
                    && countdown == other.countdown
                    && objEqual(verify, other.verify)
                    && objEqual(wlkey, other.wlkey)
                    && state == other.state
                    && buttonLocked == other.buttonLocked
                    && objEqual(buttonLoseContent, other.buttonLoseContent)
                    && objEqual(buttonNotDownloadedContent, other.buttonNotDownloadedContent)
                    && objEqual(buttonDownloadedContent, other.buttonDownloadedContent)
                    && objEqual(buttonEquipedContent, other.buttonEquipedContent)
                    && objEqual(pageUrl, other.pageUrl)
                    && objEqual(markPoints, other.markPoints)
                    && objEqual(locations, other.locations)
                    && objEqual(buttonText, other.buttonText)
                    && objEqual(midText, other.midText)
                    && objEqual(topText, other.topText)
                    && objEqual(rightText, other.rightText)
                    && widthDisplay == other.widthDisplay
                    && heightDisplay == other.heightDisplay
                    && objEqual(docId, other.docId)
                    && hide == other.hide
                    && objEqual(emptyButtonContent, other.emptyButtonContent);
            return equal ? 0 : 1;
        }

        @Override
        public String toString() {
            // Short form such as "button,null,0" for a button with no secondary type and state 0.
            return type + "," + secondaryType + "," + state;
        }

        /**
         * A String argument matches when it equals content, so "3" equals an item whose content is
         * "3" but not one holding the Double 3.0. Another Item must pass compareTo, and any other
         * type is unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof BaseComponent) {
                //当比较项是组件时只比较类型
                Item other = (Item) ((BaseComponent) o).getItem();
                return objEqual(type, other.type) && objEqual(secondaryType, other.secondaryType);
            } else if (o instanceof Item) {
                return compareTo((Item) o) == 0;
            } else if (o instanceof String) {
                return objEqual(o, content);
            }
            return false;
        }

        /**
         * content must be a Double, which is what Gson stores in an Object field for a JSON
         * number. The cast truncates, so 3.7 gives 3, and null gives 0; string or boolean content
         * throws ClassCastException.
         */
        public int contentAsInt() {
            return content == null ? 0 : (int) (double) content;
        }

        /**
         * String.valueOf keeps Gson's Double form, so a JSON 5 comes back as "5.0"; null stays
         * null.
         */
        public String contentAsString() {
            return content == null ? null : String.valueOf(content);
        }

        /**
         * Only a Boolean counts; null, the string "true" or a number all give false.
         */
        public boolean contentAsBoolean() {
            return content instanceof Boolean ? (boolean) content : false;
        }
    }

    /**
     * Two nulls are equal and a null never equals a non-null; otherwise a.equals(b) decides.
     */
    public static boolean objEqual(Object a, Object b) {
        return (a == null ? b == null : a.equals(b));
    }

    public static class Header implements Comparable<Header> {
        public String icon;
        public String title;
        public String favorite;
        public String secondaryTitle;

        @Override
        public int compareTo(Header other) {
            // All four header strings must match, each compared null-safely.
            boolean equal = objEqual(icon, other.icon)
                    && objEqual(title, other.title)
                    && objEqual(favorite, other.favorite)
                    && objEqual(secondaryTitle, other.secondaryTitle);
            return equal ? 0 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Header) {
                return compareTo((Header) o) == 0;
            }
            return false;
        }
    }

    /**
     * Sorts Gson-parsed maps by a list of rules, each a map holding a "property" name and a
     * boolean "reverse". setOrderBy must be called before sorting, because compare reads orderBy
     * directly.
     */
    public static class IllustratedComparator implements Comparator<LinkedTreeMap<String, Object>> {

        private List<LinkedTreeMap<String, Object>> orderBy;
        @Override
        public int compare(LinkedTreeMap<String, Object> o1, LinkedTreeMap<String, Object> o2) {
            // Rules apply in list order: the first property whose values differ decides, later
            // ones only break ties, and if all tie the maps compare as equal.
            int size = orderBy.size();
            for(int i = 0; i < size; i ++){
                LinkedTreeMap<String,Object> item = orderBy.get(i);
                // When "reverse" is true larger values come first, otherwise smaller ones.
                boolean asc = (boolean) item.get("reverse");
                String property = (String) item.get("property");
                // Values are read as Doubles and cut to int before subtracting, so 2.9 and 2.1 tie
                // at 2. With o1 at 5 and o2 at 3 the difference is 2, which gives -1 (o1 first)
                // when reverse is true and 1 when it is false.
                int result = (int) (double) o1.get(property) - (int) (double) o2.get(property);
                if(result != 0){
                    return asc ? (result > 0 ? -1 : 1) : (result > 0 ? 1 : -1);
                }

            }
            return 0;
        }

        public void setOrderBy(List<LinkedTreeMap<String, Object>> orderBy){
            this.orderBy = orderBy;
        }
    }
}
