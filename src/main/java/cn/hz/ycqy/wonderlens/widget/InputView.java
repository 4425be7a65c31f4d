/*
 * A text field from view_input with a message line below it and an underline drawn as the
 * EditText's bottom drawable. It also offers optional prefix text, a tip image, a tip action and a
 * right-hand message link. Two states are used: 0 shows the saved message in gray with a blue or
 * gray underline depending on focus, and 4 shows an error in red with a red underline. setError
 * enters state 4, and the next user edit returns to state 0, restoring the message shown before.
 * Edits are reported to an optional TextChangeCallback, except while setTextWithOutState writes
 * text.
 */
package cn.hz.ycqy.wonderlens.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.util.LogUtil;

public class InputView extends RelativeLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    EditText editText;
    TextView msgView;
    TextChangeCallback textChangeCallback;
    ImageView tipImage;
    TextView tipTextView;
    TextView preTextView;
    TextView msgRightView;
    /**
     * Kept only so getTipImageRes can report which image setTipImage set last.
     */
    int tipImageRes;
    TextView tipLabel;
    /**
     * True only during setTextWithOutState's setText call, while the watcher is called
     * synchronously.
     */
    boolean textSetWithoutState;
    private int state;
    /**
     * The message that state 0 restores; null until setMsg or setError fills it.
     */
    private String msg;

    public InputView(Context context) {
        super(context);
        initViews();
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_input, this, true);
        editText = (EditText) findViewById(R.id.editText);
        msgView = (TextView) findViewById(R.id.msg);
        tipLabel = (TextView) findViewById(R.id.tip);
        preTextView = (TextView) findViewById(R.id.preText);
        tipImage = (ImageView) findViewById(R.id.tipImage);
        tipTextView = (TextView) findViewById(R.id.tipText);
        msgRightView = (TextView) findViewById(R.id.msgRight);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);

    }

    public void refreshState() {
        // Only states 0 and 4 are handled; setState with any other value stores it but changes
        // nothing on screen.
        switch (state) {
            case 0:
                // Restores msg (set by setMsg, or saved by setError when unset), which setError
                // overwrote on screen.
                if (msg != null) {
                    msgView.setText(msg);
                }
                msgView.setTextColor(getContext().getResources().getColor(R.color.text_gray));
                // The underline is the bottom compound drawable: blue while focused, gray
                // otherwise.
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                        editText.hasFocus() ? R.drawable.line_blue : R.drawable.line_gray);
                break;
            case 4:
                msgView.setTextColor(getContext().getResources().getColor(R.color.red));
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line_red);
                break;
        }
    }

    public void setTipImage(int src, OnClickListener onClickListener) {
        this.tipImageRes = src;
        tipImage.setImageResource(src);
        tipImage.setOnClickListener(onClickListener);
        tipImage.setVisibility(VISIBLE);
    }

    public void setTipAction(String content, int res, OnClickListener onClickListener) {
        tipTextView.setVisibility(VISIBLE);
        tipTextView.setText(content);
        tipTextView.setBackgroundResource(res);
        tipTextView.setOnClickListener(onClickListener);
    }

    public void setMsgRight(String content, OnClickListener onClickListener) {
        msgRightView.setText(content);
        msgRightView.setVisibility(VISIBLE);
        msgRightView.setOnClickListener(onClickListener);
    }

    @Override
    public void afterTextChanged(Editable s) {
        LogUtil.logError("afterTextChanged");
        // Text set by code skips both the callback and the return from the error state.
        if (textSetWithoutState) {
            return;
        }
        // The callback runs before the error state is cleared, and its boolean result is ignored.
        if (textChangeCallback != null) {
            textChangeCallback.onTextChange(s.toString());
        }

        if (state == 4) {//错误状态立即恢复
            setState(0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public EditText getEditText() {

        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public int getTipImageRes() {
        return tipImageRes;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // In state 4 the red underline stays even when focus changes.
        if (state == 0) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    editText.hasFocus() ? R.drawable.line_blue : R.drawable.line_gray);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shown until the next edit; msg keeps the earlier text (captured here if unset) so state 0 can restore it.
     */
    public void setError(String hint) {
        if (msg == null) {
            msg = msgView.getText().toString();
        }
        msgView.setText(hint);
        setState(4);
    }


    public void setInputLength(int max) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(max);
        InputFilter[] filterArr = {lengthFilter};
        editText.setFilters(filterArr);
    }

    public void setInputType(int type) {
        this.editText.setInputType(type);
        // Puts the cursor after the existing text once the input type has been changed.
        editText.setSelection(editText.length());
    }

    /**
     * Also stores content as the text that state 0 restores after an error.
     */
    public void setMsg(String content) {
        msgView.setText(content);
        this.msg = content;
    }

    public void setPreText(String preText) {
        preTextView.setVisibility(VISIBLE);
        preTextView.setText(preText);
    }

    public void setSelection(int position) {
        editText.setSelection(position);
    }

    public void setState(int state) {
        this.state = state;
        refreshState();
    }

    public void setText(String text) {
        // Unlike setTextWithOutState, this hides the tip label, and the watcher reports the text
        // to the callback and clears any error.
        editText.setText(text);
        tipLabel.setVisibility(GONE);
    }

    public void setTextChangeCallBack(TextChangeCallback textChangeCallback) {
        this.textChangeCallback = textChangeCallback;
    }

    public void setTextWithOutState(String text) {
        textSetWithoutState = true;
        editText.setText(text);
        textSetWithoutState = false;
    }

    public void setTip(String tip) {
        tipLabel.setText(tip);
    }


    /**
     * Receives the full text after each user edit; afterTextChanged ignores the returned boolean.
     */
    public interface TextChangeCallback {
        boolean onTextChange(String text);
    }
}
