package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.fragment.home.RecentFragment;
import cn.hz.ycqy.wonderlens.fragment.home.RecommendFragment;

/**
 * The tags screen with two tabs: the recently opened pages (RecentFragment, first) and the
 * recommendations (RecommendFragment). Opened from the camera screen's tag button and a page's
 * recent button.
 */
public class RecentsActivity extends BaseFragmentActivity {

    private TextView recentTab;
    private TextView recommendTab;
    private int selectedColor;
    private int normalColor;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RecentsActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.ani_no);
    }

    @Override
    public int getFragmentContainer() {
        return R.id.recentsContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recents);
        selectedColor = getResources().getColor(R.color.primary);
        normalColor = getResources().getColor(R.color.text_gray);

        recentTab = (TextView) findViewById(R.id.recentTab);
        recommendTab = (TextView) findViewById(R.id.recommendTab);
        recentTab.setText(RecentFragment.TAG);
        recommendTab.setText(RecommendFragment.TAG);
        View.OnClickListener tabListener = RecentsClickListener.create(this);
        recentTab.setOnClickListener(tabListener);
        recommendTab.setOnClickListener(tabListener);
        findViewById(R.id.back).setOnClickListener(RecentsActionClickListener.create(this));

        // The recents are the bottom entry of the stack; back from them closes the screen.
        replaceFragment(RecentFragment.class, null, null, 0, 0, 0, 0);
    }

    /**
     * A tab was chosen: the recommendations are put over the recents, and choosing the recents
     * again pops back to them.
     */
    void onItemClick(View view) {
        if (view == recommendTab) {
            replaceFragment(RecommendFragment.class, null, null, 0, 0, 0, 0);
        } else {
            replaceFragment(RecentFragment.class, null, null, 0, 0, 0, 0);
        }
    }

    /**
     * The back button of the title bar.
     */
    void onActionClick(View view) {
        onBackPressed();
    }

    @Override
    public void onCurrentFragmentChanged(String tag) {
        boolean recommend = RecommendFragment.TAG.equals(tag);
        recommendTab.setTextColor(recommend ? selectedColor : normalColor);
        recentTab.setTextColor(recommend ? normalColor : selectedColor);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }
}
