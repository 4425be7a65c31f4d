/*
 * Shows a password field that submits its text to the item's check endpoint, or, once the item is
 * solved, the solved icon and content in its place. bind picks between the two layouts. In the
 * input layout a TextWatcher moves the action button between styles as the field empties or fills,
 * and onSubmit sends the text and reacts to the result. A rejection sets hasError and paints the
 * tip and divider red, and the next edit restores the hint and colors. hasError and textLength are
 * shared by the watcher, showError and the result handler.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.MessageResult;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.RefreshEvent;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

public class PasswordInputComponent extends BaseComponent<NodeData.Item> {

    private ImageView icon;
    private EditText passwordInput;
    private View divider;
    private TextView tip;
    private ButtonLayout actionButton;
    private View container;
    private ImageView solvedIcon;
    private TextView solvedContent;

    /**
     * Field length just before the latest edit, recorded by beforeTextChanged so that
     * afterTextChanged can tell whether the field crossed between empty and non-empty.
     */
    private int textLength = 0;
    /**
     * Set by showError and cleared by the first edit after it.
     */
    private boolean hasError = false;
    private int secondaryColor;
    private int blackColor;
    private int grayColor;
    private int redColor;

    public PasswordInputComponent(Context context) {
        super(context);
        Resources resources = context.getResources();
        secondaryColor = resources.getColor(R.color.secondary);
        blackColor = resources.getColor(R.color.text_black);
        grayColor = resources.getColor(R.color.text_gray);
        redColor = resources.getColor(R.color.red);
    }

    private void hideKeyboard(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard tied to the password field's window token.
        manager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            textLength = charSequence.length();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Editing after a rejected attempt clears the error state.
            if (hasError) {
                // Style 1 is restored here; the length check below may still switch it to 0 if the
                // edit left the field empty.
                hasError = false;
                tip.setTextColor(grayColor);
                divider.setBackgroundColor(secondaryColor);
                tip.setText(item.hint);
                actionButton.setStyle(1);
            }

            // Only transitions change the style: deleting the last character (1 to 0) gives style
            // 0, and typing the first one (0 to 1) gives style 1. Edits that keep the field
            // non-empty leave the style alone.
            if (textLength > 0 && editable.length() == 0) {
                actionButton.setStyle(0);
            } else if (textLength == 0 && editable.length() > 0) {
                actionButton.setStyle(1);
            }
        }
    };

    private View.OnClickListener clickListener = PasswordInputClickListener.create(this);

    void onSubmit(View view) {
        // The button moves to style 2 and the keyboard is hidden before the request goes out.
        actionButton.setStyle(2);
        hideKeyboard(context);
        // The field's current text goes into the request body under the key "content".
        callback.create(Api.class)
                .check(item.checkEndPoint, new RequestBodyBuilder().put("content", passwordInput.getText().toString()).toBody())
                .compose(LogoUploader.<MessageResult>scheduledResult())
                .subscribe(new ResultSubscriber<MessageResult>() {
                    @Override
                    public void _onNext(MessageResult response) {
                        handleResult(response);
                    }

                    public void handleResult(MessageResult result) {
                        // An expired result posts a RefreshEvent and a rejection shows the
                        // server's message; an accepted, unexpired result changes nothing here.
                        if (result.expired) {
                            eventBus.post(new RefreshEvent());
                        }
                        else if (!result.accept) {
                            showError(result.message);
                        }
                    }
                });
    }

    private void showError(String error) {
        hasError = true;
        tip.setTextColor(redColor);
        divider.setBackgroundColor(redColor);
        tip.setText(error);
        actionButton.setStyle(0);
    }

    @Override
    protected void bind() {
        // Both branches set the visibility of every toggled view, so the outcome does not depend
        // on what an earlier bind left visible.
        if (item.isSolved()) {
            container.setVisibility(View.GONE);
            icon.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            tip.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            solvedIcon.setVisibility(View.VISIBLE);
            solvedContent.setVisibility(View.VISIBLE);
            // An empty icon string skips the Glide load and leaves the image view as it was.
            if (!TextUtils.isEmpty(item.icon)) {
                com.bumptech.glide.Glide.with(context).load(item.icon).into(solvedIcon);
            }
            solvedContent.setText(item.contentAsString());
        }
        else {
            container.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            tip.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            solvedIcon.setVisibility(View.GONE);
            solvedContent.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.icon)) {
                com.bumptech.glide.Glide.with(context).load(item.icon).into(icon);
            }
            tip.setText(item.hint);
            passwordInput.addTextChangedListener(textWatcher);
            if (!TextUtils.isEmpty(item.buttonContent)) {
                actionButton.setContentText(item.buttonContent);
            }
            // Every unsolved bind resets the button to style 0 with the submit listener attached.
            actionButton.setClickAction(clickListener).setStyle(0);
        }
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_password_input, null);
        passwordInput = (EditText) rootView.findViewById(R.id.edtPassword);
        divider = rootView.findViewById(R.id.divideView);
        tip = (TextView) rootView.findViewById(R.id.tvTip);
        actionButton = (ButtonLayout) rootView.findViewById(R.id.sbAction);
        solvedContent = (TextView) rootView.findViewById(R.id.tvPassword);
        icon = (ImageView) rootView.findViewById(R.id.ivIcon);
        // Solved, the field gives way to the solved content shown in its place, as in PasswordHolder.
        container = passwordInput;
        solvedIcon = (ImageView) rootView.findViewById(R.id.ivSolvedIcon);
    }
}
