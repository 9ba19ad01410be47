/*
 * Empty Activity subclass with no members or lifecycle overrides.
 */
package live.onlyp.snxtst;

import android.app.Activity;

public class MediaPlayerActivity extends Activity {

}
