// Stand-in for appcompat-v7's AppCompatActivity: a plain Activity.
package android.support.v7.app;

/**
 * Empty here, unlike the library class, which needs an AppCompat theme.
 */
public class AppCompatActivity extends android.app.Activity {
}
