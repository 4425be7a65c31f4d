/*
 * Shows one feedback image loaded by Glide from the path in the launching intent. The close button
 * only finishes the activity. The delete button sets the result to RESULT_OK with the path under
 * "deleted_path", then finishes. start launches it for result with request code 110, so the caller
 * receives that path only when delete was pressed.
 */
package cn.hz.ycqy.wonderlens.fragment.user.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;

public class FBImagePreviewActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static String TAG = "图片详情";

    ImageView imageView;
    String imagePath;
    View deleteButton;
    View closeButton;

    /**
     * Only reports the path back, so the caller can drop that image; nothing on disk is touched
     * here.
     */
    private void deleteImage() {
        Intent data = new Intent();
        data.putExtra("deleted_path", imagePath);
        setResult(RESULT_OK, data);

        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        } else if (v == deleteButton) {
            deleteImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_image_preview);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.imageView);

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);

        imagePath = getIntent().getStringExtra("path");

        com.bumptech.glide.Glide.with(context).load(imagePath).into(imageView);
    }

    /**
     * The context must be a BaseFragmentActivity, because the result is delivered to it. Any other
     * Context makes the cast throw ClassCastException.
     */
    public static void start(Context context, String path, View cloneView) {
        Intent intent = new Intent(context, FBImagePreviewActivity.class);

        intent.putExtra("path", path);

        ((BaseFragmentActivity) context).startActivityForResult(intent, 110);

    }
}
