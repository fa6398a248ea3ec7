package mobi.obvirix;

import android.view.View;
import android.widget.CheckedTextView;

import mobi.obvirix.prefs.FormatRegistry;

/**
 * Flips the check of a setting row (code 7 Wi-Fi only, code 8 Auto download) and saves it.
 */
final class SelectionHelper {
    final FormatRegistry registry;

    SelectionHelper(final FormatRegistry registry) {
        this.registry = registry;
    }

    final void select(final View view) {
        final CheckedTextView row = (CheckedTextView) view;
        row.toggle();
        if (Integer.valueOf(7).equals(row.getTag())) {
            this.registry.setWifiOnly(row.isChecked());
        } else {
            FormatRegistry.setAutoDownloadEnabled(row.isChecked());
        }
    }
}
