/*
 * Previews an image chosen for a comment at full screen width and returns its path to the caller.
 * start opens the screen for result with request code 1 and passes path, width and height;
 * onCreate sizes the image view from these and loads the image with Glide. The right button opens
 * the image chooser, and a new path arriving over EventBus replaces the image, with its size
 * measured from the file. Closing by button or by back returns the current path under "path" with
 * RESULT_OK.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.Subscribe;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.model.StringHolder;

public class CommentPreviewActivity extends ImagePickActivity implements View.OnClickListener {

    ImageView closeButton;
    TextView titleView;
    View rightButton;
    ImageView imageView;

    /**
     * Current image path; onPictureReady replaces it and onFinish returns it.
     */
    String imagePath;
    int imageWidth;
    int imageHeight;

    public static void start(BaseFragmentActivity activity, String path, int width, int height) {
        Intent intent = new Intent(activity, CommentPreviewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        activity.startActivityForResult(intent, 1);
    }

    @Subscribe
    public void onPictureReady(StringHolder holder) {
        imagePath = holder.value;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without loading pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opt);
        // 获取图片的原始大小
        imageWidth = opt.outWidth;
        imageHeight = opt.outHeight;
        resizeImageView();
        Glide.with(context).load(holder.value).into(imageView);
    }

    @Override
    public int getSourceType() {
        return 1;
    }

    @Override
    public View getAnchorView() {
        return findViewById(R.id.dim);
    }

    @Override
    public void onBackPressed() {
        onFinish();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            onFinish();
        } else if (v == rightButton) {
            // Lets the user choose a different image, anchored on the right button.
            showChooseImageDialog(rightButton);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_preview);

        closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        rightButton = findViewById(R.id.right);
        imageView = (ImageView) findViewById(R.id.imageView);

        imagePath = getIntent().getStringExtra("path");
        imageWidth = getIntent().getIntExtra("width", 0);
        imageHeight = getIntent().getIntExtra("height", 0);

        resizeImageView();

        Glide.with(context)
                .load(imagePath)
                .into(imageView);

        rightButton.setOnClickListener(this);
    }

    private void resizeImageView() {
        // Skips resizing when either size is 0, as when the intent had no width or height, which
        // also avoids a division by zero.
        if (imageWidth != 0 && imageHeight != 0) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int viewWidth = screenWidth;
            // Keeps the aspect ratio at screen width: a 2000x1500 image on a 1080 px screen gives
            // 1500*1080/2000 = 810 px. Multiplying before dividing keeps precision in integer
            // math.
            int viewHeight = imageHeight * viewWidth / imageWidth;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = viewWidth;
            params.height = viewHeight;
            imageView.setLayoutParams(params);
        }
    }

    @Override
    public void onFinish() {
        Intent intent = new Intent();
        intent.putExtra("path", imagePath);
        // RESULT_OK is set even when the image was not changed; CommentListActivity reads "path"
        // for request code 1 whatever the result code is.
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

}
