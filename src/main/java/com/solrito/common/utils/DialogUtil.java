/*
 * Shows app-styled AlertDialogs built from inflated layouts: two-button and one-button message
 * dialogs, a text-input dialog, a maintenance notice and a terms dialog with clickable links.
 * Every dialog is added to the static LOADERS list before it is shown, and cancelDialog cancels
 * and forgets them. The input and maintenance dialogs call cancelDialog first, so they replace
 * whatever this class had showing, while the others stack on top. Each method shows the dialog,
 * then adjusts its window and fills its views. Button clicks go straight to the caller's listeners
 * and nothing here dismisses a dialog on click, so closing it is up to those listeners or
 * cancelDialog.
 */
package com.solrito.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrito.common.R;

import java.util.ArrayList;

/**
 * 自定义dialog工具类
 */

public class DialogUtil {
    /**
     * Every dialog shown by this class is added here. cancelDialog cancels those still showing
     * and empties the list.
     */
    private final static ArrayList<AlertDialog> LOADERS = new ArrayList<>();


    /**
     * 普通弹窗(可设置左右按钮字体颜色)
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param cancelText 取消按钮的文字
     * @param confirmText 确认按钮的文字
     * @param cancelButtonTextColor 取消按钮颜色
     * @param confirmButtonTextColor 确定按钮颜色
     * @param gravity 内容的对齐方式(Gravity)
     * @param cancelOnClickListener 取消监听
     * @param confirmOnClickListener 确认监听
     */
    public static void showDialog(Context context, String title, String content, String cancelText, String confirmText, int cancelButtonTextColor, int confirmButtonTextColor, int gravity, View.OnClickListener cancelOnClickListener, View.OnClickListener confirmOnClickListener) {
        // Cancelable by the back key but not by a touch outside. Both color arguments are color
        // resource ids resolved through getResources().getColor, not color values.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        AlertDialog alertDialog = builder.create();
        View dialog = View.inflate(context, R.layout.custom_dialog, null);
        alertDialog.setView(dialog);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        // Recorded before show(), so a later cancelDialog call can cancel it.
        LOADERS.add(alertDialog);
        alertDialog.show();

        // The window is sized only after show(), because the dialog applies its own window layout
        // when first shown and would replace values set earlier. Width is 260 dp converted to
        // pixels; height wraps the content.
        Window mWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = DensityUtil.dip2px(context, 260);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(lp);

        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.dialog_cancel_textview);
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.dialog_confirm_textview);

        // An empty or null title hides the view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }

        tv_content.setText(content);
        // gravity applies to the text inside the content view, for example Gravity.START |
        // Gravity.CENTER_VERTICAL.
        tv_content.setGravity(gravity);

        tv_cancel.setText(cancelText);
        tv_cancel.setTextColor(context.getResources().getColor(cancelButtonTextColor));
        tv_cancel.setOnClickListener(cancelOnClickListener);

        tv_confirm.setText(confirmText);
        tv_confirm.setTextColor(context.getResources().getColor(confirmButtonTextColor));
        tv_confirm.setOnClickListener(confirmOnClickListener);
    }

    /**
     * 显示普通dialog(不可cancle)，等同于只有一个按钮
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param confirmText 按钮显示的文字
     * @param confirmOnClickListener 点击监听
     */
    public static void showDialog(Context context, String title, String content, String confirmText, View.OnClickListener confirmOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        AlertDialog alertDialog = builder.create();
        View dialog = View.inflate(context, R.layout.custom_dialog, null);
        alertDialog.setView(dialog);
        // Neither the back key nor an outside touch closes this dialog, so the confirm listener or
        // cancelDialog is the only way to remove it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        LOADERS.add(alertDialog);
        alertDialog.show();

        Window mWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // This variant is 300 dp wide, wider than the 260 dp of the other two showDialog
        // overloads.
        lp.width = DensityUtil.dip2px(context, 300);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(lp);

        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.dialog_cancel_textview);
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.dialog_confirm_textview);

        if (!TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        tv_content.setText(content);

        // Only the confirm button remains, and its text color comes from the layout because no
        // color is passed.
        tv_cancel.setVisibility(View.GONE);

        tv_confirm.setText(confirmText);
        tv_confirm.setOnClickListener(confirmOnClickListener);
    }

    /**
     * 仅一个按钮，可设置按钮颜色
     * @param context 上下文
     * @param title 标题
     * @param content 内容
     * @param confirmText 按钮显示的文字
     * @param color 确认按钮字的颜色
     * @param confirmOnClickListener 点击监听
     */
    public static void showDialog(Context context, String title, String content,String confirmText, int color,View.OnClickListener confirmOnClickListener) {
        // Same non-closable one-button dialog at 260 dp, but with a confirm color and a hidden
        // divider. The title is set even when empty, so the title view keeps the layout's
        // visibility instead of being hidden.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        AlertDialog alertDialog = builder.create();
        View dialog = View.inflate(context, R.layout.custom_dialog, null);
        alertDialog.setView(dialog);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        LOADERS.add(alertDialog);
        alertDialog.show();

        Window mWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = DensityUtil.dip2px(context, 260);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(lp);

        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.dialog_cancel_textview);
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.dialog_confirm_textview);
        View view = dialog.findViewById(R.id.vertical_divider);
        // INVISIBLE hides the line but keeps the divider's space in the layout.
        view.setVisibility(View.INVISIBLE);
        tv_title.setText(title);
        tv_content.setText(content);
        tv_cancel.setVisibility(View.GONE);
        tv_confirm.setText(confirmText);
        tv_confirm.setTextColor(context.getResources().getColor(color));
        tv_confirm.setOnClickListener(confirmOnClickListener);
    }

    /**
     * 隐藏LOADERS里所有的弹窗
     */
    public static void cancelDialog() {
        // Dialogs closed by their own listeners stay in LOADERS until this runs, and isShowing
        // skips them. An exception from one cancel is swallowed, so the loop still reaches the
        // rest and the clear below.
        for (AlertDialog alertDialog : LOADERS) {
            if (alertDialog != null && alertDialog.isShowing()) {
                try {
                    alertDialog.cancel();
                } catch (Exception ignored) {
                }
            }
        }
        // Cancelled dialogs (and their screens) are not kept.
        LOADERS.clear();
    }


    /**
     * Static, so the listeners of every input dialog share it: it holds the focus state reported
     * last by any such field. It starts true, so typing updates the clear icon before any focus
     * event.
     */
    private static boolean hasEditTextFocus = true;

    /**
     * 带输入框的弹窗
     *
     * @param activity                     上下文
     * @param title                        标题
     * @param editContent                  输入框的初始内容
     * @param cancelText             按钮左边按钮显示的文字
     * @param confirmText                  右边按钮显示的文字
     * @param left_button_color            左边按钮文字颜色
     * @param right_button_color           右边按钮文字颜色
     * @param cancelOnClickListener   取消按钮监听
     * @param confirmOnClickListener  确认按钮监听
     */
    public static void showDialogWithEditText(final Activity activity, String title,String editContent, String cancelText, String confirmText, int left_button_color, int right_button_color, View.OnClickListener cancelOnClickListener, View.OnClickListener confirmOnClickListener) {

        // Tracked dialogs are cancelled first, so this input dialog replaces anything this class
        // was showing.
        cancelDialog();

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        final AlertDialog alertDialog = builder.create();
        final View dialog = View.inflate(activity, R.layout.custom_dialog_with_editext, null);
        alertDialog.setView(dialog);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        LOADERS.add(alertDialog);
        alertDialog.show();

        Window mWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // Only the vertical offset changes: a negative y shifts the window up from its centred
        // position, and width and gravity keep the theme's values.
        lp.y = DensityUtil.dip2px(Service.getApplicationContext(), -90);//dialog向上偏移显示
        alertDialog.getWindow().setAttributes(lp);

        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_with_edit_title);
        final EditText mEditText = (EditText) dialog.findViewById(R.id.dialog_with_edit_edittext);
        final ImageView clearContentImageView = (ImageView) dialog.findViewById(R.id.dialog_with_edit_clear_imageview);
        // The initial text is set before the watcher is attached, so it fires no onTextChanged.
        // The clear icon keeps the layout's visibility until the text or focus changes.
        mEditText.setText(editContent);
        setEditTextChanged(mEditText, clearContentImageView);

        TextView left_button = (TextView) dialog.findViewById(R.id.dialog_with_edit_cancel_textview);
        TextView right_button = (TextView) dialog.findViewById(R.id.dialog_with_edit_confirm_textview);

        tv_title.setText(title);

        clearContentImageView.setOnClickListener(new View.OnClickListener() { // 清空内容
            @Override
            public void onClick(View v) {
                // Clearing goes through setText, so the watcher sees an empty field and, while
                // focused, hides the icon.
                mEditText.setText("");
            }
        });

        // Both buttons carry the EditText as their tag, so the caller's listeners can read the
        // typed text with ((EditText) v.getTag()).getText().
        left_button.setTag(mEditText);
        left_button.setText(cancelText);
        // Button colors are resource ids, resolved through the activity's resources.
        left_button.setTextColor(activity.getResources().getColor(left_button_color));
        left_button.setOnClickListener(cancelOnClickListener);

        right_button.setTag(mEditText);
        right_button.setText(confirmText);
        right_button.setTextColor(activity.getResources().getColor(right_button_color));
        right_button.setOnClickListener(confirmOnClickListener);
    }

    /**
     * Keeps the clear icon visible only while the field has focus and holds text. Example: the
     * field holds ab and loses focus, so the icon hides; on refocus the length check shows it
     * again.
     */
    private static void setEditTextChanged(final EditText contentEditText, final ImageView clearContentImageView) {
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // While the shared flag is false, text changes leave the icon as it is; the next
                // focus gain corrects it.
                if (hasEditTextFocus) {
                    // 输入框内容改变监听,当输入框内容不为空的时候才显示删除按钮
                    if (contentEditText.getText().length() > 0) {
                        clearContentImageView.setVisibility(View.VISIBLE);
                    } else {
                        clearContentImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus loss hides the icon whatever the text; focus gain repeats the same length
                // check used while typing.
                hasEditTextFocus = hasFocus;
                if (hasEditTextFocus) {
                    // 输入框内容改变监听,当输入框内容不为空的时候才显示删除按钮
                    if (contentEditText.getText().length() > 0) {
                        clearContentImageView.setVisibility(View.VISIBLE);
                    } else {
                        clearContentImageView.setVisibility(View.INVISIBLE);
                    }

                } else {
                    clearContentImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    /**
     * 弹出维修提示弹窗
     *
     * @param context                上下文
     * @param title                  标题
     * @param message                    内容
     * @param maintainOnClickListener   维修提示按钮监听
     */
    public static void showMaintainDialog(Context context, String title, String message, View.OnClickListener maintainOnClickListener) {

        // Replaces any tracked dialog and cannot be closed by the back key or an outside touch.
        // The maintain_tip_ll row, made visible here, is the only control and passes clicks to the
        // caller.
        cancelDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        AlertDialog alertDialog = builder.create();
        View dialog = View.inflate(context, R.layout.dialog_custom_maintain, null);
        alertDialog.setView(dialog);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        LOADERS.add(alertDialog);
        alertDialog.show();

        Window mWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = DensityUtil.dip2px(context, 280);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(lp);

        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);

        LinearLayout maintain = (LinearLayout) dialog.findViewById(R.id.maintain_tip_ll);
        maintain.setVisibility(View.VISIBLE);

        tv_title.setText(title);
        tv_content.setText(message);
        maintain.setOnClickListener(maintainOnClickListener);
    }

    /**
     * 使用条款弹窗
     *
     * @param context                上下文
     * @param termsSpan                  使用条款的可点击的字符
     * @param privacySpan            隐私条款可点击的字符
     * @param disagreeClickListener  不同意按钮监听
     * @param agreeClickListener     同意按钮按钮监听
     */
    public static void showUseTermsDialog(Context context, ClickableSpan termsSpan, ClickableSpan privacySpan, View.OnClickListener disagreeClickListener, View.OnClickListener agreeClickListener) {

        // Title, text, labels and colors all come from resources; the caller supplies only the two
        // link spans and the two button listeners. The back key closes it, but an outside touch
        // does not.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);
        AlertDialog alertDialog = builder.create();
        String title = context.getString(R.string.terms_service_and_privacy_policy);
        String tip = context.getString(R.string.privacy_policy_content);
        String leftButtonText = context.getString(R.string.login_activity_no_use_now);
        String rightButtonText = context.getString(R.string.login_activity_agree);
        int leftButtonColor = R.color.textColorFifthly;
        // Both are color resource ids, and the confirm color is reused for the link text below.
        int rightButtonColor = R.color.textColorPrimary;

        View dialog = View.inflate(context, R.layout.custom_dialog, null);
        alertDialog.setView(dialog);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        LOADERS.add(alertDialog);
        alertDialog.show();

        Window mWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = DensityUtil.dip2px(context, 280);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(lp);


        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.dialog_cancel_textview);
        TextView tv_confirm = (TextView) dialog.findViewById(R.id.dialog_confirm_textview);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(tip);

        String termsTitle = context.getString(R.string.user_term_title_text);
        // Link ranges come from lastIndexOf, so a title that appears twice links only its last
        // occurrence. Example: an 8-character title found at index 20 spans 20 to 28, end
        // exclusive.
        int termsIndex = tip.lastIndexOf(termsTitle);
        String privacyTitle = context.getString(R.string.privacy_policy_title_text);
        int privacyIndex = tip.lastIndexOf(privacyTitle);

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from growing when text is inserted at its edges.
        spannableStringBuilder.setSpan(termsSpan, termsIndex, termsIndex + termsTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacySpan, privacyIndex, privacyIndex + privacyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each range gets its own color span object, because setting one span instance again moves
        // it instead of adding a second.
        ForegroundColorSpan termsColorSpan = new ForegroundColorSpan(context.getResources().getColor(rightButtonColor));
        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(context.getResources().getColor(rightButtonColor));
        spannableStringBuilder.setSpan(termsColorSpan, termsIndex, termsIndex + termsTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyColorSpan, privacyIndex, privacyIndex + privacyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the ClickableSpans receive taps; without it the links render but
        // do nothing.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(spannableStringBuilder);

        tv_title.setText(title);

        tv_cancel.setText(leftButtonText);
        tv_cancel.setTextColor(context.getResources().getColor(leftButtonColor));
        tv_cancel.setOnClickListener(disagreeClickListener);

        tv_confirm.setText(rightButtonText);
        tv_confirm.setTextColor(context.getResources().getColor(rightButtonColor));
        tv_confirm.setOnClickListener(agreeClickListener);
    }

}
