/*
 * Backs two single-choice lists in the browser: the filter's extensions and the conversion
 * options. It keeps Extension or ConversionType rows in one untyped list and reads a format from
 * either kind through formatOf. It holds one marked row, which getView compares by identity.
 * getSelectedFormat and getSelectedGroup report the mark, giving "" when nothing fits.
 */
package mobi.obvirix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import mobi.obvirix.d.ConversionType;
import mobi.obvirix.net.model.Extension;

/**
 * A list of formats, Extension rows (their format) or ConversionType rows (their output format),
 * of which one can be marked.
 */
final class FormatAdapter extends BaseAdapter {
    final Activity activity;
    final ArrayList<Object> items;
    /**
     * Holds the row object itself, not its position; null means nothing is marked.
     */
    private Object marked;

    FormatAdapter(final Activity activity, final ArrayList<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    private static String formatOf(final Object item) {
        // Any item that is not an Extension is cast to ConversionType, so the list may hold only
        // these two kinds.
        return item instanceof Extension ? ((Extension) item).getFormatName()
                : ((ConversionType) item).getOutputFormat();
    }

    /** Marks the first row of that format; no such row marks none. */
    final void selectFormat(final String format) {
        this.marked = null;
        for (final Object item : this.items) {
            // When rows share a format, for example the same format listed under two groups, only
            // the first of them is marked.
            if (formatOf(item).equals(format)) {
                this.marked = item;
                return;
            }
        }
    }

    /** The marked format, "" when none is marked. */
    final String getSelectedFormat() {
        return this.marked == null ? "" : formatOf(this.marked);
    }

    /** The group of the marked Extension row, "" when none is marked. */
    final String getSelectedGroup() {
        // A marked ConversionType row also gives "", since only Extension rows carry a group.
        return this.marked instanceof Extension ? ((Extension) this.marked).getGroupName() : "";
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // convertView can be reused because every row has the same single-choice layout.
        final CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : this.activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        final Object item = this.items.get(position);
        row.setText(item instanceof Extension ? formatOf(item) + " (" + ((Extension) item).getGroupName() + ")"
                : formatOf(item));
        // Identity comparison: only the exact marked object is checked, even when another row has
        // the same format.
        row.setChecked(item == this.marked);
        return row;
    }
}
