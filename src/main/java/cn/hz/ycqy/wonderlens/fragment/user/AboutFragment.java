/*
 * About screen: createView inflates the layout, fills the version line from the package manager,
 * and underlines two links whose taps reach onClick. One link opens a web page in a
 * WebViewFragment through the host BaseFragmentActivity, and the other hands a prefilled mail to a
 * chooser of mail apps.
 */
package cn.hz.ycqy.wonderlens.fragment.user;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.fragment.WebViewFragment;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    public static String TAG = "关于";

    TextView cooperationText;
    TextView copyrightText;
    TextView versionText;

    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type makes the chooser offer mail clients rather than every app that
        // accepts shared text.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"business@mail.example"});
        // Subject and body start empty; only the recipient is filled in.
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    /**
     * Reads versionName for this app's own package; if the lookup throws NameNotFoundException,
     * the text falls back to "1.0".
     */
    private String getAppVersion() {
        String versionName;
        PackageInfo pInfo;
        PackageManager pManager = getContext().getPackageManager();

        try {
            pInfo = pManager.getPackageInfo(getContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "1.0";
            e.printStackTrace();
        }

        return versionName;
    }

    public static AboutFragment newInstance(Bundle args) {
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_about, container, false);
        cooperationText = (TextView) rootView.findViewById(R.id.cooperation);
        copyrightText = (TextView) rootView.findViewById(R.id.copyright);
        versionText = (TextView) rootView.findViewById(R.id.versionTv);

        // setFlags replaces the whole flag set, which clears anti-aliasing, so anti-aliasing is
        // switched back on right after for each link.
        cooperationText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cooperationText.getPaint().setAntiAlias(true);
        copyrightText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        copyrightText.getPaint().setAntiAlias(true);

        versionText.setText("当前版本:" + getAppVersion());
        cooperationText.setOnClickListener(this);
        copyrightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copyright:
                // The "url" key carries the page address for WebViewFragment; the cast below needs
                // the host activity to be a BaseFragmentActivity.
                Bundle args = new Bundle();
                args.putString("url", "http://static.app.example/wonderlens/policies/opensource.html");
                ((BaseFragmentActivity) getActivity()).replaceFragment(WebViewFragment.class, args, "版权信息");
                break;
            case R.id.cooperation:
                // Opens the mail chooser addressed to the cooperation mailbox.
                sendFeedbackEmail();
                break;
        }
    }
}
