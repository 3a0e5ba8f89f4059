/*
 * Stand-in for androidx.appcompat's AppCompatActivity (not served here): the app calls only
 * members of the framework Activity on it, so this is a plain Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
