package mobi.obvirix;

import android.content.Intent;
import android.view.View;

import mobi.obvirix.view.ClickableTextListener;

/**
 * Click listener to show EULA activity
 */
final class EulaClickListener extends ClickableTextListener {
    final TermPrivacyActivity activity;

    /**
     * Click listener constructor
     * @param term clickable text
     */
    EulaClickListener(TermPrivacyActivity activity, final String term) {
        super(term);
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // The EULA is shown in an in-app activity, unlike the privacy link, which opens an
        // external browser.
        final Intent intent = new Intent(this.activity, EULAActivity.class);
        this.activity.startActivity(intent);
    }
}
