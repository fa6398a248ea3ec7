/*
 * Displays the licence text from a string resource in a view built in code, with no layout file.
 */
package mobi.obvirix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import mobi.obvirix.threegp2wmaconverter.R;

/**
 * Shows the end-user licence agreement.
 */
public final class EULAActivity extends Activity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = new TextView(this);
        text.setText(R.string.eula_text);
        // The ScrollView holds the single TextView, so a text longer than the screen scrolls
        // instead of being cut off.
        final ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        this.setContentView(scroll);
    }
}
