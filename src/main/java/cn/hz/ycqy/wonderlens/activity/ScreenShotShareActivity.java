package cn.hz.ycqy.wonderlens.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageShare;
import cn.hz.ycqy.wonderlens.util.BitmapUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Shares a page as a picture: the page's share card (background, title, labels, description,
 * author) is drawn, saved as an image and offered in the share sheet. The screen closes when the
 * sheet does (ShareDialog.finishScreenShot).
 */
public class ScreenShotShareActivity extends BaseFragmentActivity {

    private PageShare share;
    private View shareCard;

    public static void start(Context context, PageShare share) {
        Intent intent = new Intent(context, ScreenShotShareActivity.class);
        intent.putExtra("share", share);
        context.startActivity(intent);
    }

    private RequestListener<String, GlideDrawable> backgroundListener = new RequestListener<String, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            scheduleScreenShot();
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
            scheduleScreenShot();
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_shot_share);
        share = (PageShare) getIntent().getSerializableExtra("share");

        shareCard = findViewById(R.id.shareCard);
        ImageView backgroundView = (ImageView) findViewById(R.id.shareBackground);
        ((TextView) findViewById(R.id.shareTitle)).setText(share.title);
        ((TextView) findViewById(R.id.shareDescription)).setText(share.description);
        ((TextView) findViewById(R.id.shareAuthor)).setText(share.author);
        if (share.labels != null) {
            ((TextView) findViewById(R.id.shareLabels)).setText(TextUtils.join("  ", share.labels));
        }

        // The picture is taken once the card is laid out and, when it has one, its background has
        // arrived (or failed).
        if (TextUtils.isEmpty(share.background)) {
            scheduleScreenShot();
        } else {
            Glide.with(this).load(share.background).dontAnimate().listener(backgroundListener).into(backgroundView);
        }
    }

    /**
     * Posted, so the card is drawn after its layout and after the background was set.
     */
    private void scheduleScreenShot() {
        shareCard.post(ScreenShotRunnable.create(this));
    }

    /**
     * Draws the card into a bitmap, saves it and shows the share sheet with it as an image share.
     */
    void showShareDialog() {
        Bitmap bitmap = Bitmap.createBitmap(shareCard.getWidth(), shareCard.getHeight(), Bitmap.Config.ARGB_8888);
        shareCard.draw(new Canvas(bitmap));
        final String imagePath = BitmapUtils.saveBitmap(this, bitmap);
        new ShareDialog().show(this, new ShareDialog.ShareInfo() {
            @Override
            public String getContent() {
                return imagePath;
            }

            @Override
            public int getType() {
                return 2;
            }

            @Override
            public String getEventId() {
                return share.shareId;
            }
        }, null);
    }
}
