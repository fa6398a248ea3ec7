/*
 * Handles taps in the activity's output format list by selecting the tapped ConversionType's
 * output format in formatAdapter and redrawing the list.
 */
package mobi.obvirix;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import mobi.obvirix.d.ConversionType;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
	
	final FileBrowserActivity activity;
	
	FileItemClickListener(final FileBrowserActivity activity) {
	    this.activity = activity;
    }
	
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Null items are logged and ignored. Otherwise the adapter selects the item's output
		// format and redraws.
		final ConversionType item = (ConversionType) activity.formatAdapter.getItem(position);
		
		if (item == null) {
			Log.e("FileBrowserActivity", "item is null");
			return;
			
		}
		// Selection is keyed by the output format string, so entries sharing one output format are
		// marked together by the adapter.
		final String path = item.getOutputFormat();
		activity.formatAdapter.selectFormat(path);
		// Redraws the list so the new selection becomes visible.
		activity.formatAdapter.notifyDataSetChanged();
	}
}
