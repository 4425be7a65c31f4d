/*
 * Message settings screen with two SlideSwitch toggles that start switched on each time it opens.
 * Their open and close callbacks are empty, so toggling changes only the switches themselves.
 */
package cn.hz.ycqy.wonderlens.fragment.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.widget.SlideSwitch;

public class MsgSettingsActivity extends BaseFragmentActivity {

    SlideSwitch msgSwitch1;
    SlideSwitch msgSwitch2;

    /**
     * Launch helper, so callers need not build the Intent themselves.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MsgSettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_setting);
        msgSwitch1 = (SlideSwitch) findViewById(R.id.switch1);
        msgSwitch2 = (SlideSwitch) findViewById(R.id.switch2);
        // Both switches are set to on every time onCreate runs; no saved state is read here.
        msgSwitch1.setState(true);
        msgSwitch2.setState(true);
        msgSwitch1.setSlideListener(new SlideSwitch.SlideListener() {

            @Override
            public void open() {
            }

            @Override
            public void close() {
            }
        });
        msgSwitch2.setSlideListener(new SlideSwitch.SlideListener() {

            @Override
            public void open() {
            }

            @Override
            public void close() {
            }
        });

    }
}
