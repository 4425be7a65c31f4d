/*
 * Static helpers that read typed values from a String-to-Object map. A null map or a missing key
 * yields the given default, zero, false, null or an empty string, depending on the helper. Numeric
 * helpers other than getIntOrDefault expect Double values and truncate them toward zero.
 */
package cn.hz.ycqy.wonderlens.holder;

import java.util.HashMap;

public class MapValues {


    /**
     * Accepts Integer, Double (truncated, 3.9 gives 3) or a numeric String; an unparsable String
     * is logged and the default returned, as is any other type.
     */
    public static int getIntOrDefault(HashMap<String, Object> m, String key, int defaultValue) {
        if (m != null && m.containsKey(key)) {
            try {
                Object o = m.get(key);
                if (o instanceof Integer) return (Integer) o;
                else if (o instanceof Double) return (int) ((double) (Double) o);
                else if (o instanceof String) return Integer.parseInt((String) o);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Returns null both for a missing key and for a key mapped to null.
     */
    public static Object getObject(HashMap<String, Object> m, String key) {
        if (m != null && m.containsKey(key))
            return m.get(key);
        return null;
    }

    /**
     * Only NumberFormatException is caught, so a non-Boolean value raises ClassCastException and a
     * null value raises NullPointerException from the caller's view.
     */
    public static boolean getBooleanOrDefault(HashMap<String, Object> m, String key, boolean defaultValue) {
        if (m != null && m.containsKey(key)) {
            try {
                return (Boolean) m.get(key);
            } catch (NumberFormatException e) {
            }
        }

        return defaultValue;
    }

    /**
     * A missing key or null value gives an empty string; anything else goes through
     * String.valueOf, e.g. a Double 3.0 becomes "3.0".
     */
    public static String getString(HashMap<String, Object> m, String key) {
        String ret = "";
        if (m != null) {
            if (m.containsKey(key)) {
                Object obj = m.get(key);
                ret = obj == null ? "" : String.valueOf(obj);
            }
        }
        return ret;
    }

    /**
     * Integer is used directly, Double is truncated, other types are swallowed as 0; a null value
     * reaches intValue and throws.
     */
    public static int getIntOrZero(HashMap<String, Object> m, String key) {
        int ret = 0;
        if (m != null) {
            if (m.containsKey(key)) {
                Object obj = m.get(key);
                if (obj instanceof Integer) ret = (int) obj;
                else {
                    try {
                        Double d = (Double) obj;
                        ret = d.intValue();
                    } catch (ClassCastException ignored) {
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The value must be a Double, truncated, e.g. 12.7 gives 12; other types throw
     * ClassCastException, which is not caught.
     */
    public static Long getLong(HashMap<String, Object> m, String key) {
        long ret = 0;
        if (m != null) {
            if (m.containsKey(key)) {
                try {
                    ret = (long) (double) (Double) m.get(key);
                } catch (NumberFormatException e) {
                }
            }
        }
        return ret;
    }

    /**
     * Double narrowed to float, e.g. 45.0 gives 45f; a non-Double value throws ClassCastException
     * out of the method.
     */
    public static float getFloat(HashMap<String, Object> m, String key) {
        float ret = 0;
        if (m != null) {
            if (m.containsKey(key)) {
                try {
                    ret = (float) (double) (Double) m.get(key);
                } catch (NumberFormatException e) {
                }
            }
        }
        return ret;
    }

    /**
     * Unboxes directly; a non-Boolean or null value throws out of the method, since only
     * NumberFormatException is caught.
     */
    public static boolean getBoolean(HashMap<String, Object> m, String key) {
        boolean ret = false;
        if (m != null) {
            if (m.containsKey(key)) {
                try {
                    ret = (boolean) m.get(key);
                } catch (NumberFormatException e) {
                }
            }
        }
        return ret;
    }


}
