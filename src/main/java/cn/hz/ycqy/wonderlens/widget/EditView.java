/*
 * A text field from view_edit with a line of gray hint or red error text under it and a right-hand
 * icon whose image follows a numeric state. Typing drives the state: non-empty text gives state 1
 * with a delete icon, empty text gives state 0 with no icon, and setError gives state 2. A click
 * on the icon in state 1 clears the field and restores the hint line. Each edit is also reported
 * to an optional TextChangeCallback, except while setTextWithOutState is writing text.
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

public class EditView extends RelativeLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    TextView errorHint;
    EditText editText;
    ImageView rightIcon;
    /**
     * Uses InputView's callback type; the boolean it returns is not used here.
     */
    InputView.TextChangeCallback textChangeCallback;
    private int state;
    /**
     * Text for the line under the field in states 1 and 3. Only setHintWithOutState sets it;
     * setHint does not.
     */
    String hint;
    /**
     * True only while setTextWithOutState runs setText, during which the watcher is called
     * synchronously.
     */
    boolean skipStateUpdate;

    public EditView(Context context) {
        super(context);
        initViews();
    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit, this, true);
        editText = (EditText) findViewById(R.id.editText);
        errorHint = (TextView) findViewById(R.id.errHint);
        rightIcon = (ImageView) findViewById(R.id.rightView);
        rightIcon.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(this);
    }

    /**
     * States 1 and 3 rewrite the line from hint, which also replaces any error text left by
     * setError. States 0 and 2 leave the line's text as it is. Other values change nothing.
     */
    public void refreshState() {
        switch (state) {
            case 0:
                // Clears both the background and the image, so no icon shows.
                rightIcon.setBackground(null);
                errorHint.setCompoundDrawables(null, null, null, null);
                rightIcon.setImageResource(0);
                break;
            case 2:
                rightIcon.setImageResource(R.drawable.err);

                break;
            case 1:
                rightIcon.setImageResource(R.drawable.delete);
                errorHint.setText(hint);
                errorHint.setTextColor(getContext().getResources().getColor(R.color.text_gray));
                errorHint.setCompoundDrawables(null, null, null, null);
                break;
            case 3:
                rightIcon.setImageResource(R.drawable.right);
                errorHint.setText(hint);
                errorHint.setCompoundDrawables(null, null, null, null);
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // While setTextWithOutState sets the text, the edit falls back to state 0 and the
        // callback is not called.
        if (skipStateUpdate) {//跳过UI变化
            setState(0);
        } else {
            // Whitespace-only text still has a length above zero and so takes state 1; the second
            // branch is reached only for empty text.
            if (s != null && s.length() > 0) {
                setState(1);
            } else if (s == null || s.toString().trim().isEmpty()) {
                setState(0);
            }
            if (textChangeCallback != null) {
                textChangeCallback.onTextChange(s.toString());
            }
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

    @Override
    public void onClick(View v) {
        if (state == 1) {
            // Clearing the text calls afterTextChanged, which sets state 0 and passes "" to the
            // callback before the hint line is restored.
            editText.setText("");
            setHintWithOutState(hint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus with text present shows the delete icon; losing focus leaves the state
        // unchanged.
        if (hasFocus && editText.getText().length() > 0) {
            setState(1);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The red text and warning drawable stay until a state 1 or 3 refresh rewrites the line; state
     * 0 only removes the drawable.
     */
    public void setError(String hint) {
        errorHint.setText(hint);
        errorHint.setTextColor(getContext().getResources().getColor(R.color.red));
        errorHint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning, 0, 0, 0);
        setState(2);
    }

    /**
     * Sets the EditText placeholder, which is separate from the hint line below the field.
     */
    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setHintWithOutState(String hint) {
        this.hint = hint;
        setState(0);
        errorHint.setText(hint);
        errorHint.setTextColor(getContext().getResources().getColor(R.color.text_gray));
    }

    /**
     * Replaces every filter on the EditText with this single length limit.
     */
    public void setInputLength(int max) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(max);
        InputFilter[] filterArr = {lengthFilter};
        editText.setFilters(filterArr);
    }

    public void setInputType(int type) {
        this.editText.setInputType(type);
    }

    public void setSelection(int position) {
        editText.setSelection(position);
    }

    public void setState(int state) {
        this.state = state;
        refreshState();


    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setTextChangeCallBack(InputView.TextChangeCallback textChangeCallback) {
        this.textChangeCallback = textChangeCallback;
    }

    public void setTextWithOutState(String text) {
        skipStateUpdate = true;
        editText.setText(text);
        skipStateUpdate = false;
    }
}
