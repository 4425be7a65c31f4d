package cn.hz.ycqy.wonderlens;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import javax.imageio.ImageIO;

/**
 * The start command (see README): starts the backend stand-in, boots the app under Robolectric and follows it,
 * drawing each screen to target/screenshots and printing its texts. Optional actions, separated by ';':
 * click:ID, text:TEXT, nav, scroll:ID, type:ID=TEXT, sms:ID, file:ID, back, wait:MS, restart, camera:PNG, location:LAT,LNG,
 * answer:PNG|cancel, push:TEXT, login:PHONE=PASSWORD, open:ACTIVITY[?KEY=VALUE&...].
 * Left out of the normal test run; no assertions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = ScriptWebView.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        File[] old = new File("target/screenshots").listFiles();     // this run's screens only
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        standin.Backend.start();
        AppHost host = AppHost.launch(true);
        host.run(5000);
        host.report("start");
        for (String action : System.getProperty("app.actions", "").split(";")) {
            action = action.trim();
            if (action.isEmpty()) {
                continue;
            }
            String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
            String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
            String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            String value = arg.substring(key.length() + (arg.contains("=") ? 1 : 0));
            System.out.println("app> " + action);
            switch (verb) {
                case "click": host.click(arg); break;
                case "text": host.clickText(arg); break;
                case "nav": host.nav(); break;
                case "scroll": {    // a finger drags the shown view with that id up by its height, slowly
                    android.view.View v = host.find(arg);
                    for (int y = 0; y <= v.getHeight(); y += 10) {
                        int touch = y == 0 ? MotionEvent.ACTION_DOWN : y + 10 > v.getHeight() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                        v.dispatchTouchEvent(MotionEvent.obtain(0, y * 5, touch, v.getWidth() / 2f, v.getHeight() - 1 - y, 0));
                    }
                    break;
                }
                case "type": host.type(key, value); break;
                case "sms": host.sms(arg); break;
                case "file": host.fileInput(arg); break;
                case "back": host.back(); break;
                case "wait": break;
                case "restart": host.restart(); break;
                case "camera": host.cameraSees(ImageIO.read(new File(arg))); break;
                case "location": AppHost.location(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1])); break;
                case "answer": host.answer(arg.equals("cancel") ? null : new File(arg)); break;
                case "push": host.push(arg); break;
                case "login": AppHost.login(key, value); break;
                case "open": host.open(arg.split("\\?")[0], arg.contains("?") ? arg.substring(arg.indexOf('?') + 1) : ""); break;
                default: throw new IllegalArgumentException("unknown action " + action);
            }
            host.run(verb.equals("wait") ? Long.parseLong(arg) : 1500);
            host.report(verb);
        }
        standin.Backend.stop();
    }
}
