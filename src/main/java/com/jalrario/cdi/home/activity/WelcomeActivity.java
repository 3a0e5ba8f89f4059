/*
 * Runs the launch screen. On a first launch of the kaxiuspirit or kxspirit builds it shows an
 * auto-advancing ViewPager of guide images; otherwise it shows a static background. It keeps
 * offering the terms dialog until the user accepts, which is stored as "isFirstLogin" = false in
 * SPUtils under the package name, and every check re-reads that flag. After acceptance, or on
 * later launches, a 4-second MyDownTimer or the enter button leads to MainActivity. The handler,
 * the update runnable and downTimer are shared across the callbacks, while the view model's
 * booleans decide which views the binding shows.
 */
package com.jalrario.cdi.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.solrito.common.base.BaseActivity;
import com.solrito.common.utils.DialogUtil;
import com.solrito.common.utils.LogUtil;
import com.solrito.common.utils.SPUtils;
import com.solrito.common.utils.Service;
import com.solrito.common.utils.constant.BuildType;
import com.jalrario.cdi.BR;
import com.jalrario.cdi.R;
import com.jalrario.cdi.databinding.ActivityWelcomeBinding;
import com.jalrario.cdi.home.adapter.ImagePagerAdapter;
import com.jalrario.cdi.home.listener.IDownTimerListener;
import com.jalrario.cdi.home.util.MyDownTimer;
import com.jalrario.cdi.home.viewModel.WelcomeViewModel;

import java.util.Random;

public class WelcomeActivity extends BaseActivity<ActivityWelcomeBinding, WelcomeViewModel> implements IDownTimerListener {

    private ImagePagerAdapter adapter;
    private MyDownTimer downTimer;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread building
     * the activity, and update runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Moves one page forward, stops at the last page, and never reschedules itself; the next post
     * comes from onPageScrollStateChanged. Example with 3 pages: at page 1, curr is 2 and the
     * pager moves; at page 2, curr is 3, which is not below 3, so nothing happens.
     */
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            int curr =  binding.viewPager.getCurrentItem() + 1;
            if (curr < adapter.getCount()) {
                binding.viewPager.setCurrentItem(curr, true);
            }
        }
    };

    @Override
    public void initParam() {
        // Seven build types get dark status-bar text and the rest light text; both use
        // fitsSystemWindows(false).
        if (BuildType.kaxiuspirit == Service.getBuildType() || BuildType.xtruckspirit == Service.getBuildType()
        || BuildType.kxspirit == Service.getBuildType() || BuildType.x003spirit == Service.getBuildType()
                || BuildType.x003Plusspirit == Service.getBuildType()  || BuildType.x005spirit == Service.getBuildType() ||
                BuildType.x005Plusspirit == Service.getBuildType()) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(false)
                    .statusBarDarkFont(true, 1f)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .fitsSystemWindows(false)
                    .statusBarDarkFont(false, 1f)
                    .init();
        }
    }

    @Override
    public void initData() {
        super.initData();
        toShowPrivacyDialog();
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "\n");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Autoplay is not reposted on resume; it restarts only when a page scroll settles.
        handler.removeCallbacks(update);
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
    }

    /**
     * 显示引导页或启动图，然后弹出用户协议或开始倒计时
     */
    private void toShowPrivacyDialog() {
        String packageName = getPackageName();
        LogUtil.d(TAG, "toShowPrivacyDialog packageName: " + packageName);
        // Defaults to true when the key has never been written, and it is written only on
        // acceptance.
        boolean isFirstStart = SPUtils.getInstance(packageName).getBoolean("isFirstLogin", true);
        if (((BuildType.kaxiuspirit == Service.getBuildType() || BuildType.kxspirit == Service.getBuildType()) && isFirstStart)) {
            viewModel.isShowBg.set(false);
            //导运图片集合
            int[] imageResIds;
            if (BuildType.kxspirit == Service.getBuildType()) {
                // The same image twice gives two pages, so the last-page index checked below is 1.
                imageResIds = new int[]{R.drawable.kx_launch01, R.drawable.kx_launch01};
            }else {
                imageResIds = new int[]{R.drawable.launch01, R.drawable.launch02, R.drawable.launch03};
            }
            //创建适配器
            adapter = new ImagePagerAdapter(this, imageResIds);
            //设置适配器
            binding.viewPager.setAdapter(adapter);
            binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Runs on every scroll callback while the last page is reached, so the dialog
                    // call repeats. showUserTermsDialog re-reads the flag and shows nothing once
                    // the terms are accepted.
                    if (position == imageResIds.length - 1) {
                        handler.removeCallbacks(update);
                        showUserTermsDialog();
                        viewModel.isLastPage.set(true);
                    } else {
                        viewModel.isLastPage.set(false);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    handler.removeCallbacks(update);
                    // Autoplay resumes 2 s after each settle, but only while the terms are still
                    // unaccepted.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        boolean isFirst = SPUtils.getInstance(getPackageName()).getBoolean("isFirstLogin", true);
                        if (isFirst) {
                            handler.postDelayed(update,2000);
                        }
                    }
                }
            });
            // On this path, accepting the terms does not start the countdown, so this button on
            // the last page is what leads on to the main screen.
            binding.enterHomeTv.setOnClickListener(v -> {
                enterMain();
            });
            //启动定时轮播
            handler.postDelayed(update,2000);
        } else {
            viewModel.isShowBg.set(true);
            //设置静态页
            if (BuildType.kaxiuspirit == Service.getBuildType() || BuildType.kxspirit == Service.getBuildType()) {
                Random random = new Random();
                int[] AD_PICTURE;
                int randomNum;
                if (BuildType.kxspirit == Service.getBuildType()) {
                    AD_PICTURE = new int[]{ R.drawable.kx_launch01, R.drawable.kx_launch01};
                    randomNum = random.nextInt(AD_PICTURE.length);
                } else {
                    AD_PICTURE = new int[]{ R.drawable.flash01, R.drawable.flash02, R.drawable.flash03};
                    randomNum = random.nextInt(AD_PICTURE.length);
                }
                // nextInt(length) already returns 0 to length-1, so the modulo keeps randomNum
                // unchanged; with three flash images the index is 0, 1 or 2.
                int index =randomNum % AD_PICTURE.length;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AD_PICTURE[index]);
                binding.bgImg.setImageBitmap(bitmap);
            }
            // Later launches go straight to the countdown. A first launch of any other build type
            // waits for the dialog, whose accept handler starts the countdown.
            if (isFirstStart) {
                LogUtil.d(TAG, "toShowPrivacyDialog==");
                showUserTermsDialog();
            } else {
                skipCountTimer();
            }
        }
    }

    /**
     * 展示隐私
     */
    private void showUserTermsDialog() {
        // Re-read here because onPageScrolled can call this after the user has already accepted.
        boolean isFirst = SPUtils.getInstance(getPackageName()).getBoolean("isFirstLogin", true);
        if (isFirst) {
            LogUtil.d(TAG, "showUseTermsDialog==");
            // The first span opens PrivacyPolicyActivity with isTerm true, for the service
            // agreement; the second opens it without the extra, for the privacy policy.
            DialogUtil.showUseTermsDialog(this, new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WelcomeActivity.this, PrivacyPolicyActivity.class);
                    intent.putExtra("isTerm", true);
                    startActivity(intent);
                }
            }, new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            startActivity(PrivacyPolicyActivity.class);
                        }
                    }, view -> {
                        //点击取消
                        DialogUtil.cancelDialog();
                        // Declining finishes the activity without writing the flag, so the dialog
                        // returns on the next launch.
                        finish();
                    }, view -> {
                        //点击接受
                        DialogUtil.cancelDialog();
                        LogUtil.d(TAG, "showUseTermsDialog accept==");
                        // Once this is written, the guide pager stops rescheduling autoplay and
                        // this dialog is no longer shown.
                        SPUtils.getInstance(getPackageName()).put("isFirstLogin", false);
                        if (BuildType.kaxiuspirit != Service.getBuildType() && BuildType.kxspirit != Service.getBuildType()) {
                            skipCountTimer();
                        }
                    }
            );
        }
    }

    private void skipCountTimer() {
        // Runs 4000 ms in total with a tick every 1000 ms. The timer is handed skipTv and reports
        // back to this activity through onFinished.
        downTimer = new MyDownTimer(4000, 1000);
        downTimer.setListener(this);
        downTimer.setTextView(binding.skipTv);
        downTimer.start();
        // Makes skipTv visible through the binding.
        viewModel.isFirstShow.set(true);

        binding.skipTv.setOnClickListener(v -> {
            // The listener is removed before cancel so the countdown can no longer reach
            // onFinished and call enterMain a second time.
            downTimer.setListener(null);
            downTimer.cancel();
            viewModel.isFirstShow.set(false);
            enterMain();
        });
    }

    private void enterMain() {
        // Removes any pending autoplay so update does not run against a finishing activity.
        handler.removeCallbacks(update);
        LogUtil.d(TAG, "enterMain==");
        goToMain();
    }


    private void goToMain() {
        startActivity(MainActivity.class);
        finish();
    }

    @Override
    public void onFinished() {
        // When the countdown ends, this hides the skip text and leaves for the main screen, the
        // same as tapping skip.
        viewModel.isFirstShow.set(false);
        enterMain();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash (e.g. Back) stops the countdown, so it cannot open the main screen later.
        if (downTimer != null) {
            downTimer.setListener(null);
            downTimer.cancel();
        }
        super.onDestroy();
    }

}
