/*
 * Shows either the service agreement or the privacy policy in a WebView. The boolean extra
 * "isTerm" picks the document and the screen title. The build type reported by Service picks which
 * hosted page of that document is loaded.
 */
package com.jalrario.cdi.home.activity;

import android.os.Bundle;
import android.webkit.WebSettings;

import com.solrito.common.base.BaseActivity;
import com.solrito.common.utils.Service;
import com.solrito.common.utils.constant.BuildType;
import com.jalrario.cdi.BR;
import com.jalrario.cdi.R;
import com.jalrario.cdi.databinding.ActivityPrivacyPolicyBinding;
import com.jalrario.cdi.home.viewModel.PrivacyPolicyViewModel;

/**
 * 隐私政策或者服务协议
 */
public class PrivacyPolicyActivity extends BaseActivity<ActivityPrivacyPolicyBinding, PrivacyPolicyViewModel> {

    @Override
    public void initData() {
        super.initData();
        // A missing extra reads as false, so an Intent started without "isTerm" shows the privacy
        // policy.
        boolean isTerm = getIntent().getBooleanExtra("isTerm",false);
        // The WebView is configured before loadUrl so the settings apply to the first page: pages
        // are laid out at wide-viewport width, scaled to fit the screen, and JavaScript runs.
        WebSettings webSettings  = binding.privacyWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        binding.privacyWebView.setScrollContainer(false);
        binding.privacyWebView.setHorizontalScrollBarEnabled(false);
        String url;
        // The privacy title is set first and replaced only in the terms branch, so both paths end
        // with a title.
        viewModel.title.set(getString(R.string.privacy_policy));
        if (isTerm) {
            viewModel.title.set(getString(R.string.service_agreement));
            // Any build type other than the four tested ones falls through to the last page in the
            // chain. The privacy branch below uses the same order.
            url = Service.getBuildType() == BuildType.kaxiuspirit?"https://policy.example/Public/static/html/kaxiu_about/service.html": Service.getBuildType() == BuildType.vehiclespirit ?"https://policy.example/Public/static/html/vehicleSpirit_about_en/service.html": Service.getBuildType() == BuildType.xingkaspirit ?"https://policy.example/Public/static/html/dndHd_about/service.html": Service.getBuildType() == BuildType.kxspirit? "https://policy.example/Public/static/html/kaxiu_one_about/service.html":"https://policy.example/Public/static/html/huka_about/service.html";
        } else {
            url = Service.getBuildType() == BuildType.kaxiuspirit?"https://policy.example/Public/static/html/kaxiu_about/privacy-rights.html": Service.getBuildType() == BuildType.vehiclespirit ?"https://policy.example/Public/static/html/vehicleSpirit_about_en/privacy-rights.html": Service.getBuildType() == BuildType.xingkaspirit ?"https://policy.example/Public/static/html/dndHd_about/privacy-rights.html": Service.getBuildType() == BuildType.kxspirit ? "https://policy.example/Public/static/html/kaxiu_one_about/privacy-rights.html":"https://policy.example/Public/static/html/huka_about/privacy-rights.html";
        }
        binding.privacyWebView.loadUrl(url);
    }

    @Override
    public int initVariableId() {
        // The BR id of the layout variable that the view model is bound to.
        return BR.viewModel;
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        // This layout must contain privacyWebView, which initData reaches through binding.
        return R.layout.activity_privacy_policy;
    }
}
