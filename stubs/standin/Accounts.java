/*
 * Backend stand-in (see Backend): account/* and user/* — SMS codes, registration, login by md5
 * password, token or third-party token, sessions, profile, binding, password change, messages,
 * avatar upload slots.
 */
package standin;

import static standin.Backend.map;
import static standin.Backend.store;

import standin.Backend.Call;
import standin.Backend.Fail;
import standin.Store.Account;
import standin.Store.Code;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Accounts {
    private static final long CODE_LIFE = 5 * 60 * 1000;

    private Accounts() {
    }

    static Object account(String op, Call c) {
        String phone = c.str("mobileNumber");
        switch (op) {
            case "register":
                if (store.byPhone(phone) != null) throw new Fail(Store.REGISTERED, "该手机号已注册");
                return sendCode(phone, "register");
            case "findPwd":
                if (store.byPhone(phone) == null) throw new Fail(Store.NOT_REGISTERED, "该手机号尚未注册");
                return sendCode(phone, "findPwd");
            case "check":
                return validate(c, "register");
            case "verify":
                return validate(c, "findPwd");
            case "create": {
                // a WeChat sign-up without a phone has no SMS code to check
                String thirdparty = c.str("thirdpartyToken");
                if (thirdparty == null || phone != null) takeValidation(c.str("validationToken"), phone, "register");
                if (store.byPhone(phone) != null) throw new Fail(Store.REGISTERED, "该手机号已注册");
                if (thirdparty != null && store.byThirdParty(thirdparty) != null) throw new Fail(Store.REGISTERED, "该微信已注册");
                Account a = new Account();
                a.userId = store.newId();
                a.wid = "w" + a.userId;
                a.mobileNumber = phone;
                a.password = c.str("password");
                a.nickname = c.str("nickname");
                a.thirdpartyToken = c.str("thirdpartyToken");
                store.accounts.add(a);
                return login(a);
            }
            case "reset": {
                takeValidation(c.str("validationToken"), phone, "findPwd");
                Account a = store.byPhone(phone);
                a.password = c.str("password");
                return login(a);
            }
            case "login": {
                Account a;
                if (c.str("token") != null) {
                    a = store.byToken(c.str("token"));
                    if (a == null) throw new Fail(Store.BAD_TOKEN, "登录已过期，请重新登录");
                } else if (c.str("thirdpartyToken") != null) {
                    a = store.byThirdParty(c.str("thirdpartyToken"));
                    if (a == null) throw new Fail(Store.NOT_REGISTERED, "该微信尚未注册");
                } else {
                    a = store.byPhone(phone);
                    if (a == null) throw new Fail(Store.NOT_REGISTERED, "该手机号尚未注册");
                    if (a.password == null || !a.password.equals(c.str("password"))) {
                        throw new Fail(Store.WRONG_PASSWORD, "密码错误");
                    }
                }
                return login(a);
            }
            default:
                throw Fail.status(404, "no such path " + c.path);
        }
    }

    static Object user(String op, Call c) {
        Account a = c.user();
        String phone = c.str("mobileNumber");
        switch (op) {
            case "profile":
            case "getLead":
                return store.user(a);
            case "setLead":
                a.lead = Boolean.parseBoolean(c.str("lead"));
                return store.user(a);
            case "gameColdDown":
                return map("cooldownTime", store.cooldown);
            case "checkPhone": {
                Account other = store.byPhone(phone);
                if (other != null && other != a) throw new Fail(Store.REGISTERED, "该手机号已绑定其他账号");
                return sendCode(phone, "bind");
            }
            case "bindPhone": {
                Object token = validate(c, "bind");
                Account other = store.byPhone(phone);
                if (other != null && other != a) throw new Fail(Store.REGISTERED, "该手机号已绑定其他账号");
                a.mobileNumber = phone;
                if (c.str("password") != null) a.password = c.str("password");
                return token;
            }
            case "bindThirdParty": {
                Account other = store.byThirdParty(c.str("thirdpartyToken"));
                if (other != null && other != a) throw new Fail(Store.NOT_ALLOWED, "该微信已绑定其他账号");
                a.thirdpartyToken = c.str("thirdpartyToken");
                return new JsonObject();
            }
            case "resetName":
                if (c.str("nickname") != null) a.nickname = c.str("nickname");
                if (c.str("gender") != null) a.gender = c.str("gender");
                return new JsonObject();
            case "checkPwd":
                if (a.password == null || !a.password.equals(c.str("currentPassword"))) {
                    throw new Fail(Store.WRONG_PASSWORD, "原密码错误");
                }
                a.pwdKey = Backend.hex(16);
                return map("key", a.pwdKey, "timeRemain", 0);
            case "resetPwd":
                if (a.password != null && (a.pwdKey == null || !a.pwdKey.equals(c.str("key")))) {
                    throw new Fail(Store.NOT_ALLOWED, "请先验证原密码");
                }
                a.password = c.str("updatePassword");
                a.pwdKey = null;
                return new JsonObject();
            case "getMsg":
                return store.msgState(a, c.num("version", 0), c.num("sysVer", 0), true);
            case "gameList": {
                // type 3: the games whose node document's checks the user all passed; type 1: the other scanned nodes
                boolean finished = "3".equals(c.str("type"));
                List<Object> games = new ArrayList<>();
                if (finished || "1".equals(c.str("type"))) {
                    for (JsonObject n : finished ? store.nodes : Content.scannedNodes(a)) {
                        if (Content.finished(a, n) == finished) {
                            games.add(map("id", n.get("id").getAsString(), "name", Content.s(n, "name"), "rate", "",
                                    "ps", Content.s(n, "description"), "icon", Content.s(n, "thumbUrl")));
                        }
                    }
                }
                return map("gameList", Backend.page(games, 0, c.num("size", 50)));
            }
            case "logoUploader": {
                String key = store.slot();
                return map("logo", key, "uploadUrl", Backend.API + "/upload/" + key, "callback", Backend.BASE + "user/logoCallback");
            }
            case "logoCallback": {
                String key = c.str("logo");
                if (key == null || !store.uploads.containsKey(key)) throw new Fail(Store.NOT_FOUND, "头像尚未上传");
                a.logo = Backend.API + "/upload/" + key;
                return map("logo", key, "logoUrl", a.logo);
            }
            default:
                throw Fail.status(404, "no such path " + c.path);
        }
    }

    /** Issues an SMS code for phone; the "SMS" is a line on stdout. */
    private static Object sendCode(String phone, String purpose) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(Store.BAD_REQUEST, "手机号格式不正确");
        Code code = new Code();
        code.phone = phone;
        code.purpose = purpose;
        code.code = Backend.digits(6);
        code.until = Backend.now() + CODE_LIFE;
        String key = Backend.hex(16);
        // a resend for the same phone and purpose keeps the live key the app holds, with the new code
        for (Map.Entry<String, Code> live : store.codes.entrySet()) {
            Code held = live.getValue();
            if (held.phone.equals(phone) && held.purpose.equals(purpose) && held.until >= Backend.now()) key = live.getKey();
        }
        store.codes.put(key, code);
        System.out.println("STANDIN SMS " + phone + " " + code.code);
        return map("key", key, "timeRemain", 60);
    }

    /** Checks an SMS code; gives the validation token that create/reset need. */
    private static Object validate(Call c, String purpose) {
        String key = c.str("key");
        Code code = key == null ? null : store.codes.get(key);
        if (code == null || code.until < Backend.now() || !code.purpose.equals(purpose)
                || !code.phone.equals(c.str("mobileNumber")) || !code.code.equals(c.str("validationCode"))) {
            throw new Fail(Store.WRONG_CODE, "验证码错误或已过期");
        }
        store.codes.remove(key);
        String token = Backend.hex(32);
        code.until = Backend.now() + CODE_LIFE;
        store.validations.put(token, code);
        return map("validationToken", token);
    }

    private static void takeValidation(String token, String phone, String purpose) {
        Code code = token == null ? null : store.validations.remove(token);
        if (code == null || code.until < Backend.now() || !code.purpose.equals(purpose) || !code.phone.equals(phone)) {
            throw new Fail(Store.WRONG_CODE, "验证已失效，请重新获取验证码");
        }
    }

    /** A new session (the old one goes stale) and the long-lived token. */
    private static Object login(Account a) {
        a.session = Backend.hex(32);
        if (a.token == null) a.token = Backend.hex(32);
        Backend.log("login user " + a.userId + " session " + a.session);
        return store.user(a);
    }
}
