/*
 * Toggles a tapped command row's check and saves the new state to Settings, choosing the setting
 * from the row's tag.
 */
package mobi.obvirix;

import android.view.View;
import android.widget.CheckedTextView;

import mobi.obvirix.prefs.Settings;

/**
 * Flips the check of a setting row (code 7 Wi-Fi only, code 8 Auto download) and saves it.
 */
final class SelectionHelper {
    final Settings settings;

    SelectionHelper(final Settings settings) {
        this.settings = settings;
    }

    final void select(final View view) {
        final CheckedTextView row = (CheckedTextView) view;
        row.toggle();
        // Integer.valueOf(7).equals also works on a null tag; any tag other than 7, including 8 or
        // null, saves the Auto download flag.
        if (Integer.valueOf(7).equals(row.getTag())) {
            this.settings.setWifiOnly(row.isChecked());
        } else {
            Settings.setAutoDownloadEnabled(row.isChecked());
        }
    }
}
