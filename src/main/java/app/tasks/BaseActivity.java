package app.tasks;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompat activity, so that each screen can set its Toolbar as the
 * action bar and host fragments.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
