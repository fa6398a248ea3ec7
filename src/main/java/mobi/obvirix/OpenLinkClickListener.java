package mobi.obvirix;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import mobi.obvirix.view.ClickableTextListener;

/**
 * Open term and privacy links. Click listener
 */
final class OpenLinkClickListener extends ClickableTextListener {
    final TermPrivacyActivity activity;

    /**
     * Click listenter constructor
     * @param term open term link
     */
    OpenLinkClickListener(TermPrivacyActivity activity, final String term) {
        super(term);
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Always opens the activity's privacyPage URL, whatever text this listener was built with.
        final Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.privacyPage.getUrl()));
        // NEW_TASK lets the browser start in its own task, apart from this app's back stack.
        browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(browser);
    }
}
