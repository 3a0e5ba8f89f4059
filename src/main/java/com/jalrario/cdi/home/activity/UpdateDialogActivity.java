/*
 * Presents an available app update as a small dialog-style screen. The VersionInfo passed in the
 * "versionInfo" extra supplies the release notes. Cancel closes the screen, and Update opens the
 * download page through a VIEW Intent. View references are looked up in initData and must be set
 * before setContent uses them.
 */
package com.jalrario.cdi.home.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrito.common.base.BaseActivity;
import com.solrito.common.utils.DensityUtil;
import com.jalrario.cdi.BR;
import com.jalrario.cdi.R;
import com.jalrario.cdi.databinding.ActivityUpdateDialogBinding;
import com.jalrario.cdi.home.bean.VersionInfo;
import com.jalrario.cdi.home.viewModel.UpdateDialogViewModel;

public class UpdateDialogActivity extends BaseActivity<ActivityUpdateDialogBinding, UpdateDialogViewModel> {

    private TextView message;
    private TextView cancelTextView;
    private TextView confirmTextView;
    private VersionInfo versionInfo;

    @Override
    public void initData() {
        super.initData();
        // Fixes the window width at 260 dp, converted to pixels for the screen density, while the
        // height follows the content.
        getWindow().setLayout(DensityUtil.dip2px(this,260),ViewGroup.LayoutParams.WRAP_CONTENT);
        message = findViewById(R.id.dialog_content);
        cancelTextView = findViewById(R.id.dialog_cancel_textview);
        confirmTextView = findViewById(R.id.dialog_confirm_textview);
        // The extra is required: if it is missing, versionInfo is null and the next call throws a
        // NullPointerException.
        versionInfo = (VersionInfo) getIntent().getSerializableExtra("versionInfo");
        setContent(this, versionInfo.getNotes(),
                getString(R.string.common_cancel), getString(R.string.update), R.color.textColorThirdly, R.color.textColorPrimary, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Update does not finish this screen, so the dialog is still shown after
                        // returning from the download page.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(versionInfo.getDownload_page()));
                        startActivity(intent);
                    }
                });
    }

    /**
     * Reads the three TextView fields, so it may only run after initData has assigned them. The
     * color arguments are resource ids resolved through the given context.
     */
    public void setContent(Context context, String messageStr, String negativeStr,
                           String positiveStr, int negativeColorId, int positiveColorId, View.OnClickListener negativeListener, View.OnClickListener positiveListener) {
        message.setText(messageStr);
        cancelTextView.setText(negativeStr);
        cancelTextView.setTextColor(context.getResources().getColor(negativeColorId));
        cancelTextView.setOnClickListener(negativeListener);
        confirmTextView.setText(positiveStr);
        confirmTextView.setTextColor(context.getResources().getColor(positiveColorId));
        confirmTextView.setOnClickListener(positiveListener);
    }

    /**
     * 点击手机返回键执行
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the dialog is not finished; the home Intent moves the app to the
        // background instead.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_update_dialog;
    }
}
