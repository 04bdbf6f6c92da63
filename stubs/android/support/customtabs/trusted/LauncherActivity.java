// Stand-in for the Trusted Web Activity launcher: opens the URL in the browser.
package android.support.customtabs.trusted;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always a plain view intent, unlike the library launcher, which opens a Trusted Web
        // Activity.
        startActivity(new Intent(Intent.ACTION_VIEW, getIntent().getData()));
        finish();
    }
}
