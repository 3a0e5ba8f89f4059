/*
 * Shows the crash screen, configured from the CaocConfig carried in the launching intent. The
 * config decides whether the main button restarts or closes the app, whether a details dialog with
 * a copy-to-clipboard action is offered, and which image is shown. The details text is read from
 * the same intent each time it is needed.
 */
package com.solrito.common.crash;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.solrito.common.R;

/**
 * 默认的崩溃错误界面
 */
public final class DefaultErrorActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get the attributes of the current theme
        final TypedArray ta = obtainStyledAttributes(R.styleable.AppCompatTheme);

        //Fall back to an AppCompat theme if the current one is not AppCompat
        if (!ta.hasValue(R.styleable.AppCompatTheme_windowActionBar)) {
            setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        }
        // The TypedArray is only read for one attribute and is returned to the pool at once,
        // whichever branch ran.
        ta.recycle();

        setContentView(R.layout.customactivityoncrash_default_error_activity);

        final Button restartButton = (Button) findViewById(R.id.customactivityoncrash_error_activity_restart_button);

        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());

        // Restart needs both the flag and a target class. Without either, the button keeps its
        // layout text and closes the app instead.
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            restartButton.setText(R.string.customactivityoncrash_error_activity_restart_app);
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    CustomActivityOnCrash.restartApplication(DefaultErrorActivity.this, config);
                }
            });
        } else {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    CustomActivityOnCrash.closeApplication(DefaultErrorActivity.this, config);
                }
            });
        }

        final Button moreInfoButton = (Button) findViewById(R.id.customactivityoncrash_error_activity_more_info_button);
        // When details are off, the button is removed with GONE, so it takes no layout space at
        // all.
        if (config.isShowErrorDetails()) {
            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    final String allErrorDetails = CustomActivityOnCrash.getAllErrorDetailsFromIntent(DefaultErrorActivity.this, getIntent());
                    final AlertDialog dialog = new AlertDialog.Builder(DefaultErrorActivity.this)
                            .setTitle(R.string.customactivityoncrash_error_activity_error_details_title)
                            .setMessage(allErrorDetails)
                            .setPositiveButton(R.string.customactivityoncrash_error_activity_error_details_close, null)
                            .setNeutralButton(R.string.customactivityoncrash_error_activity_error_details_copy, new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    copyErrorToClipboard();
                                    Toast.makeText(DefaultErrorActivity.this, R.string.customactivityoncrash_error_activity_error_details_copied, Toast.LENGTH_SHORT).show();
                                }
                            })
                            .show();

                    // The message view exists only after show() has built the dialog, so this
                    // lookup has to come after show().
                    TextView textView = (TextView) dialog.findViewById(android.R.id.message);

                    // getDimension returns pixels, so the size is set in PX units to avoid scaling
                    // it a second time.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.customactivityoncrash_error_activity_error_details_text_size));
                }
            });
        } else {
            moreInfoButton.setVisibility(View.GONE);
        }

        final Integer errorDrawableId = config.getErrorDrawable();
        final ImageView errorImageView = (ImageView) findViewById(R.id.customactivityoncrash_error_activity_image);
        // A null drawable id leaves whatever image the layout defines.
        if (errorDrawableId != null) {
            final Drawable errorDrawable = ResourcesCompat.getDrawable(getResources(), errorDrawableId, getTheme());
            errorImageView.setImageDrawable(errorDrawable);
        }
    }

    private void copyErrorToClipboard() {
        // The details are rebuilt from the intent rather than passed in, so the clipboard gets the
        // same text the dialog showed.
        final String errorInformation = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());

        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText(getString(R.string.customactivityoncrash_error_activity_error_details_clipboard_label), errorInformation);
        clipboard.setPrimaryClip(clip);
    }
}
