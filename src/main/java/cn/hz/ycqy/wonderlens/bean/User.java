/*
 * Holds a user's profile, session and tokens, level, experience and growth value.
 */
package cn.hz.ycqy.wonderlens.bean;

public class User {
    public String session;
    public String email;
    public String mobileNumber;
    public String logo;
    public String nickname;
    public String token;
    public int userId;
    public int currentExp;
    public int currentLev;
    public String gender;
    public int hasPasswd;
    public String wid;
    public String thirdpartyToken;
    public String growthValue;
    public boolean lead;

    /**
     * Maps gender code "m" to 男 and "f" to 女. Any other value, null included, gives an empty
     * string, because calling equals on the constant never throws.
     */
    public String getSexual() {
        if ("m".equals(gender)) {
            return "男";
        } else if ("f".equals(gender)) {
            return "女";
        }
        return "";
    }
}
