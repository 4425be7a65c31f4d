/*
 * Shows two switches for push notifications and saves each change to the server. createView
 * fetches the current settings, sets each switch from them, and only then attaches checkListener,
 * so the initial setChecked calls do not send updates back. Each toggle after that sends a setting
 * with type 1 for the like switch or 2 for the reply switch, and state 1 or 0.
 */
package cn.hz.ycqy.wonderlens.fragment.user;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.SystemApi;
import cn.hz.ycqy.wonderlens.bean.PushSettingBean;
import cn.hz.ycqy.wonderlens.bean.SettingResult;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingFragment extends BaseFragment {
    public static String TAG = "推送设置";
    SwitchCompat likeSwitch;
    SwitchCompat replySwitch;

    /**
     * One listener serves both switches; savePushSetting tells them apart by object identity.
     */
    CompoundButton.OnCheckedChangeListener checkListener = (buttonView, isChecked) -> {
        savePushSetting(buttonView, isChecked);
    };

    private void savePushSetting(CompoundButton buttonView, boolean isChecked) {
        int type;
        if (buttonView == likeSwitch) {
            type = 1;
        } else if (buttonView == replySwitch) {
            type = 2;
        } else {
            // A button that is neither switch sends nothing.
            return;
        }
        int open = isChecked ? 1 : 0;
        JSONObject setting = new JSONObject();
        try {
            setting.put("type", type);
            setting.put("state", open);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The setting object is nested under "setting"; turning the reply switch off gives type 2
        // and state 0.
        RequestBody body = new RequestBodyBuilder().put("setting", setting).toBody();
        serviceProvider.create(SystemApi.class).updatePushSetting(body)
                .compose(LogoUploader.scheduledResult())
                .compose(bindToLifecycle())
                .subscribe(new ResultSubscriber<Object>() {
                    @Override
                    public void _onNext(Object object) {
                    }
                });
    }

    public PushSettingFragment() {
    }

    public static PushSettingFragment newInstance(Bundle args) {
        PushSettingFragment fragment = new PushSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_push_settting, container, false);
        likeSwitch = (SwitchCompat) rootView.findViewById(R.id.switchLike);
        replySwitch = (SwitchCompat) rootView.findViewById(R.id.switchReplay);
        serviceProvider.create(SystemApi.class).getPushSetting()
                .compose(bindToLifecycle())
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onNext(Object object) {
                        handleSettings((SettingResult) object);
                    }

                    public void handleSettings(SettingResult result) {
                        List<PushSettingBean> settings = result.settings;
                        // A null list counts as size 0, and the switches keep their layout
                        // defaults.
                        int size = settings == null ? 0 : settings.size();
                        for (int i = 0; i < size; i++) {
                            PushSettingBean s = settings.get(i);
                            // Types other than 1 and 2 are skipped; only state 1 means on, and any
                            // other state turns the switch off.
                            if (s.type == 1) {
                                likeSwitch.setChecked(s.state == 1);
                            } else if (s.type == 2) {
                                replySwitch.setChecked(s.state == 1);
                            }
                        }
                        // The listeners are attached only here, after a successful reply, so
                        // toggles made before that reply are not saved.
                        likeSwitch.setOnCheckedChangeListener(checkListener);
                        replySwitch.setOnCheckedChangeListener(checkListener);
                    }
                });
    }
}
