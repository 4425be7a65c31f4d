/*
 * Shows a password entry row whose style follows its content. bindContent shows either read-only
 * text or the editable field, restores text from the section, and picks a normal, active or error
 * style. A TextWatcher compares the length before and after each edit to switch between normal and
 * active, and clears an error on the first edit after one. Submitting through
 * PasswordClickListener hides the keyboard, turns the text into a label and posts the section's
 * function with the input as JSON. onStop saves the text into the section child and empties the
 * field, so a reused holder starts blank.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import com.google.gson.Gson;

/** 密码输入视图, 确定后提交输入的内容 */
public class PasswordHolder extends BaseViewHolder {
    private ImageView iconView;
    private View dividerView;
    private EditText editText;
    private TextView textView;
    private View borderView;
    private ButtonLayout buttonLayout;
    private PageData.Function function; // 确认输入之后提交的指令
    /**
     * Colors are loaded once in the constructor and reused by every state setter.
     */
    private int errorColor, textColor, hintColor, secondaryColor, primaryColor; // 各种状态的颜色
    private String iconUrl;
    /**
     * Tints the icon to the secondary color, drawing only where the icon has pixels; it is applied
     * in read-only mode only.
     */
    private ColorFilter tintFilter;
    /**
     * Set in beforeTextChanged and compared in afterTextChanged for the same edit.
     */
    private int lastLength = 0; // 输入框里文字的长度
    /**
     * Only setErrorState sets this to true; every other state setter clears it.
     */
    private boolean hasError = false; // 密码是否输入错误

    // 密码输入框文字改变时, 更新布局 state
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable e) {
            // On the first edit after an error, the normal icon is restored (setErrorState
            // replaced it), the active style is shown, and state "normal" is written into the
            // section child.
            if (hasError) {
                updateIcon();
                setActiveState();
                section.getChild().put("state", "normal");
            }
            // Typing the first character goes from length 0 to 1, so the active style is shown.
            // Deleting the last character goes from 1 to 0, so the normal style is shown. Edits
            // that keep the length positive change nothing here.
            if (lastLength > 0 && e.length() == 0) {
                setNormalState(); // 输入框有内容变为无内容，表示需要输入
            } else if (lastLength == 0 && e.length() > 0) {
                setActiveState(); // 未开始输入变为开始输入，表示准备输入
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = s.length(); // 保存修改前的长度，方便比较长度变化
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    // 点击确定发送指令
    private View.OnClickListener clickListener = PasswordClickListener.create(this);

    public PasswordHolder(View itemView) {
        super(itemView);
        Resources res = context.getResources();
        errorColor = res.getColor(R.color.red);
        textColor = res.getColor(R.color.text_black);
        hintColor = res.getColor(R.color.text_gray);
        secondaryColor = res.getColor(R.color.secondary);
        primaryColor = res.getColor(R.color.primary);
        tintFilter = new PorterDuffColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        dividerView = itemView.findViewById(R.id.divideView);
        editText = (EditText) itemView.findViewById(R.id.edtPassword);
        textView = (TextView) itemView.findViewById(R.id.tvPassword);
        borderView = itemView.findViewById(R.id.borderView);
        buttonLayout = (ButtonLayout) itemView.findViewById(R.id.sbAction);
        editText.addTextChangedListener(textWatcher);
        buttonLayout.setClickAction(clickListener);
    }

    private void updateIcon() {
        // Uses the section's icon URL when present, otherwise the built-in password icon.
        if (!TextUtils.isEmpty(iconUrl)) {
            com.bumptech.glide.Glide.with(context).load(iconUrl).into(iconView);
        } else {
            iconView.setImageResource(R.drawable.icon_password);
        }
    }

    private void setNormalState() {
        hasError = false;
        editText.setTextColor(textColor);
        dividerView.setBackgroundColor(secondaryColor);
        borderView.setBackgroundResource(R.drawable.corner_stroke_secondary);
        buttonLayout.setStyle(0);
    }

    private void setActiveState() {
        hasError = false;
        editText.setTextColor(textColor);
        dividerView.setBackgroundColor(primaryColor);
        borderView.setBackgroundResource(R.drawable.corner_stroke_primary);
        buttonLayout.setStyle(1);
    }

    /**
     * After a submit the field is swapped for a label holding the same text, and the button takes
     * style 2.
     */
    private void showTextOnly() {
        hasError = false;
        textView.setText(editText.getText().toString());
        textView.setVisibility(View.VISIBLE); // 显示输入的密码
        editText.setVisibility(View.GONE);
        dividerView.setBackgroundColor(secondaryColor);
        borderView.setBackgroundResource(R.drawable.corner_stroke_secondary);
        buttonLayout.setStyle(2);
    }

    /**
     * Replaces the icon with the error icon; updateIcon brings the normal one back.
     */
    private void setErrorState() { // 输入密码错误
        hasError = true;
        editText.setTextColor(textColor);
        iconView.setImageResource(R.drawable.icon_error);
        dividerView.setBackgroundColor(errorColor);
        borderView.setBackgroundResource(R.drawable.corner_stroke_red);
        buttonLayout.setStyle(0);
    }

    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    void onSubmit(View v) {
        // Without a function the click does nothing at all, and the keyboard stays open.
        if (function != null) {
            hideKeyboard(context);
            showTextOnly();
            // sharedExtras is cleared so only "content" is serialized. Typing abc gives
            // {"content":"abc"} as the second argument to flatParamList.
            sharedExtras.clear();
            sharedExtras.put("content", editText.getText().toString());
            section.getChild().put("values", editText.getText().toString());
            function.flatParamList(section.getChild(), new Gson().toJson(sharedExtras));
            eventBus.post(function); // 提交输入的密码
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 保存输入的内容后清空输入框
        section.getChild().put("values", editText.getText().toString());
        // Clearing fires textWatcher. When bindContent next finds the field empty, it refills it
        // from the section's values.
        editText.setText("");
    }

    @Override
    protected void bindContent() {
        boolean canInput = section.canInput();
        iconUrl = section.getIcon();
        updateIcon();
        editText.setHint(section.getHint());
        // When input is not allowed, the row shows the section content as a tinted, read-only
        // label and hides every editing view.
        if (!canInput) {
            iconView.setColorFilter(tintFilter);
            dividerView.setVisibility(View.GONE);
            borderView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(section.contentAsString());
            editText.setText("");
        } else {
            iconView.setColorFilter(null);
            textView.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);
            borderView.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            function = section.getOnClick();
            String buttonContent = section.getButtonContent();
            if (!TextUtils.isEmpty(buttonContent)) {
                buttonLayout.setContentText(buttonContent);
            }
            // Text still in the field wins, and only an empty field is refilled from the section's
            // values. setText fires the watcher, but the style chosen below overrides whatever it
            // set.
            String value = editText.getText().toString();
            if (TextUtils.isEmpty(value)) {
                value = section.getValuesString();
                editText.setText(value);
            }
            if (!TextUtils.isEmpty(value)) {
                // Places the cursor after the restored text.
                editText.setSelection(value.length());
            }
            // An empty value gives the normal style; a value with state "error" gives the error
            // style; any other value gives the active style.
            String state = section.getStateString();
            if (TextUtils.isEmpty(value)) {
                setNormalState();
            } else if ("error".equals(state)) {
                setErrorState();
            } else {
                setActiveState();
            }
        }
    }
}
