/*
 * Loads the privacy page in a WebView and turns two phrases of the terms text into tappable spans.
 * Each ClickableTextListener names its own phrase through getTerm, and the loop finds that phrase
 * and covers exactly its characters. LinkMovementMethod is what delivers taps to those spans.
 */
package mobi.obvirix;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.webkit.WebView;
import android.widget.TextView;

import mobi.obvirix.threegp2wmaconverter.R;
import mobi.obvirix.view.ClickableTextListener;

/**
 * The privacy page with a text whose "EULA" opens the EULA and whose "Privacy Policy" opens the
 * page in a browser.
 */
public final class TermPrivacyActivity extends Activity {
    WebView privacyPage;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.term_privacy);
        this.privacyPage = (WebView) this.findViewById(R.id.privacyPage);
        this.privacyPage.loadUrl("https://obvirix.com/privacy");
        final String text = this.getString(R.string.terms_text);
        final SpannableString terms = new SpannableString(text);
        for (final ClickableTextListener span : new ClickableTextListener[] {
                new EulaClickListener(this, "EULA"), new OpenLinkClickListener(this, "Privacy Policy")}) {
            // Only the first occurrence of each phrase gets a span; for example, "EULA" found at
            // index 10 covers characters 10 to 14.
            final int start = text.indexOf(span.getTerm());
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its edges.
            terms.setSpan(span, start, start + span.getTerm().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        final TextView termsView = (TextView) this.findViewById(R.id.txtTerms);
        termsView.setText(terms);
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
