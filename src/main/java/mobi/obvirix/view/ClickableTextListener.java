/*
 * Base for clickable spans that keep the term they mark; subclasses supply onClick and read the
 * term through getTerm.
 */
package mobi.obvirix.view;

import android.text.style.ClickableSpan;

/**
 * A clickable span that keeps the term it is set on.
 */
public abstract class ClickableTextListener extends ClickableSpan {
    private final String term;

    protected ClickableTextListener(final String term) {
        super();
        this.term = term;
    }

    public final String getTerm() {
        return this.term;
    }
}
