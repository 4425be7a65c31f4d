/*
 * Composes a new feedback ticket from text and up to four images, then submits it. Picked image
 * paths arrive as StringHolder events in onPictureReady, which fills the next slot and reveals the
 * one after it. A result with request code 110 removes a path and redraws the slots. Submitting
 * uploads the images one at a time through uploadNextImage and onAttachmentUploaded, then
 * createFeedback posts the ticket with the attachment tokens. On success the requester id is saved
 * under "fbUserId" and the screen is replaced with FeedbackFragment. submitButton's style moves to
 * 2 while sending and back to 1 after success or any failure.
 */
package cn.hz.ycqy.wonderlens.fragment.user.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity;
import cn.hz.ycqy.wonderlens.activity.ImagePickActivity;
import cn.hz.ycqy.wonderlens.api.FeedbackApi;
import cn.hz.ycqy.wonderlens.bean.feedback.Attachment;
import cn.hz.ycqy.wonderlens.bean.feedback.AttachmentObj;
import cn.hz.ycqy.wonderlens.bean.feedback.Comment;
import cn.hz.ycqy.wonderlens.bean.feedback.Feedback;
import cn.hz.ycqy.wonderlens.bean.feedback.FeedbackDetailObj;
import cn.hz.ycqy.wonderlens.fragment.BaseFragment;
import cn.hz.ycqy.wonderlens.model.StringHolder;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.PrefsStore;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建反馈
 */

public class SubmitFeedbackFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    public static String TAG = "提交反馈";
    ImageView imageView1;
    ImageView imageView2;
    ImageView imageView3;
    ImageView imageView4;
    TextView imageCountView;
    TextView textCountView;
    EditText editText;
    /**
     * Picked paths in slot order; index i is drawn in imageViews index i, so the order of this
     * list decides which slot shows which picture.
     */
    List<String> imagePaths = new ArrayList<>(4);
    List<ImageView> imageViews;

    ButtonLayout submitButton;
    String title;

    /**
     * Filled during a submit, in the same order as imagePaths, because uploads run one after
     * another.
     */
    List<Attachment> attachments = new ArrayList<>();
    /**
     * Index into imagePaths of the image currently being uploaded.
     */
    int uploadIndex;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Sent as the ticket title by createFeedback; it stays null when no arguments were
            // given.
            title = getArguments().getString("title");
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_feedback_writer, container, false);

        imageView1 = (ImageView) rootView.findViewById(R.id.image1);
        imageView2 = (ImageView) rootView.findViewById(R.id.image2);
        imageView3 = (ImageView) rootView.findViewById(R.id.image3);
        imageView4 = (ImageView) rootView.findViewById(R.id.image4);

        imageViews = new ArrayList<>();
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);
        imageViews.add(imageView4);

        imageCountView = (TextView) rootView.findViewById(R.id.imageNum);
        textCountView = (TextView) rootView.findViewById(R.id.textNum);
        editText = (EditText) rootView.findViewById(R.id.editText);

        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);

        submitButton = (ButtonLayout) rootView.findViewById(R.id.btn);
        // The button gets no click listener here; afterTextChanged attaches one the first time the
        // text is non-empty.
        submitButton.setContentText("提交").setStyle(0);
        editText.addTextChangedListener(this);

        ((ImagePickActivity) context).setSourceType(1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, 12 typed characters show "12/200" and make the button clickable.
        int length = s.toString().length();
        if (length > 0) {
            submitButton.setStyle(1).setOnClickListener(this);
        }
        textCountView.setText(length + "/200");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so a path is removed only when the called
        // screen reports OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 110:
                // Results with request code 110 carry the removed image's path in the
                // "deleted_path" extra.
                deleteImage(data.getStringExtra("deleted_path"));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The button is checked before the slots, and each slot maps to a 1-based position for
        // onImageClick.
        if (view == submitButton) {
            submit();
        } else if (view == imageView1) {
            onImageClick(1);
        } else if (view == imageView2) {
            onImageClick(2);
        } else if (view == imageView3) {
            onImageClick(3);
        } else if (view == imageView4) {
            onImageClick(4);
        }
    }

    @Subscribe
    public void onPictureReady(StringHolder bean) {
        String path = bean.value;
        imagePaths.add(path);
        imageCountView.setText(imagePaths.size() + "/4");
        // The new path is last in the list, so its slot is size-1; for example, the second image
        // goes into slot 1.
        ImageView imageView = imageViews.get(imagePaths.size() - 1);
        imageView.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(context)
                .load(path)
                .asBitmap()
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context)})
                .into(imageView);

        // Reveals the next empty slot as the add target; once four images are held, no further
        // slot exists.
        if (imagePaths.size() < 4) {
            imageViews.get(imagePaths.size()).setVisibility(View.VISIBLE);
        }
    }

    private void submit() {
        // Resets progress and clears any attachments from an earlier attempt, so a retry uploads
        // every image again from the first.
        uploadIndex = 0;
        attachments.clear();
        submitButton.setStyle(2);
        if (imagePaths.size() > 0) {
            uploadNextImage();
        } else {
            createFeedback();
        }
    }

    private void onImageClick(int i) {
        // i is 1-based. A slot that already holds an image opens the preview, and an empty slot
        // opens the picker; with two images, clicking slot 3 opens the picker.
        if (imagePaths.size() >= i) {

            FBImagePreviewActivity.start(context, imagePaths.get(i - 1), imageViews.get(i - 1));
        } else {
            ((ImagePickActivity) context).showChooseImageDialog(editText);
        }
    }

    /**
     * Removes the first matching path and redraws all four slots so the remaining images shift
     * left. For example, deleting the second of three images leaves two: slots 0 and 1 reload,
     * slot 2 shows the add icon and stays visible, and slot 3 shows the add icon and is hidden.
     */
    private void deleteImage(String deletedPath) {
        LogUtil.logError("deleteImage:" + deletedPath);
        imagePaths.remove(deletedPath);
        imageCountView.setText(imagePaths.size() + "/4");
        for (int i = 0; i < 4; i++) {
            if (i < imagePaths.size()) {
                String path = imagePaths.get(i);
                com.bumptech.glide.Glide.with(context)
                        .load(path)
                        .asBitmap()
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context)})
                        .into(imageViews.get(i));
            } else {
                imageViews.get(i).setImageResource(R.drawable.image_add);
                if (i > imagePaths.size()) {
                    imageViews.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Uploads only the image at uploadIndex; the next upload starts from onAttachmentUploaded, so
     * at most one upload is in flight.
     */
    private void uploadNextImage() {
        if (uploadIndex < imagePaths.size()) {
            String imagePath = imagePaths.get(uploadIndex);
            // The file name is built from the current time in milliseconds.
            String filename = "sb" + System.currentTimeMillis() + ".jpg";
            String url = "https://helpdesk.example/apiv2/attachments.json?filename=" + filename;
            serviceProvider.create(FeedbackApi.class)
                    .uploadImage(url, RequestBodyBuilder.createFileBody(imagePath))
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new RetryableSubscriber() {
                        @Override
                        public void _onNext(Object obj) {
                            AttachmentObj attachmentObj = (AttachmentObj) obj;
                            onAttachmentUploaded(attachmentObj);
                        }
                    });
        }
    }

    private void onAttachmentUploaded(AttachmentObj obj) {
        attachments.add(obj.attachment);
        // Finishes once every path has an attachment. For example, with three paths, the third
        // successful upload makes both sizes 3 and the ticket is created.
        if (attachments.size() == imagePaths.size()) {
            createFeedback();

        } else {
            uploadIndex++;
            uploadNextImage();
        }
    }


    /**
     * Builds the ticket from the text and the uploaded attachment tokens, serialises it with Gson,
     * and reparses the JSON into a JSONObject so it can sit under the "ticket" key of the request
     * body.
     */
    private void createFeedback() {
        try {
            Comment comment = new Comment();
            comment.content = editText.getText().toString();
            if (attachments.size() > 0) {
                // uploads stays unset when no images were attached.
                comment.uploads = new ArrayList<>();
                for (Attachment attachment : attachments) {
                    comment.uploads.add(attachment.getToken());
                }
            }

            Feedback feedback = new Feedback();
            feedback.title = title;
            // The requester address is built from the current user's wid.
            feedback.requester = CustomApplication.getWid() + "@users.example";
            feedback.status = "new";
            feedback.comment = comment;
            String jsonStr = (new com.google.gson.Gson()).toJson(feedback);


            RequestBody body = new RequestBodyBuilder()
                    .put("ticket", new JSONObject(jsonStr))
                    .toBody();

            serviceProvider.create(FeedbackApi.class)
                    .createFeedback(body)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new RetryableSubscriber() {
                        @Override
                        public void _onNext(Object obj) {
                            FeedbackDetailObj feedbackDetail = (FeedbackDetailObj) obj;
                            onFeedbackCreated(feedbackDetail);
                        }
                    });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onFeedbackCreated(FeedbackDetailObj feedbackDetail) {
        submitButton.setStyle(1);
        // The saved requester_id is the value MyFeedbackFragment and FeedbackDetailFragment read
        // from "fbUserId"; a null response skips saving it.
        if (feedbackDetail != null) {
            PrefsStore.getInstance(context).putInt("fbUserId",
                    feedbackDetail.ticket.requester_id);
        }
        ((BaseFragmentActivity) getActivity()).replaceFragment(FeedbackFragment.class, null);
    }

    public static SubmitFeedbackFragment newInstance (Bundle aras) {
        SubmitFeedbackFragment fragment = new SubmitFeedbackFragment();
        fragment.setArguments(aras);
        return fragment;
    }

    /**
     * Restores the submit style after a failed upload or create, so the user can retry.
     */
    abstract class RetryableSubscriber extends ResultSubscriber {
        @Override
        public void _onError(int code, String msg) {
            // Returns the button to style 1 after a failed upload or create; the next submit
            // clears the attachments and starts over.
            submitButton.setStyle(1);
            super._onError(code, msg);
        }

        @Override
        public boolean _onNetWorkFailed() {
            // Network failures restore the button the same way, and the method returns false to
            // ResultSubscriber.
            submitButton.setStyle(1);
            return false;
        }
    }
}
