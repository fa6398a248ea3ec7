/*
 * Handles taps in the activity's extension list by marking the tapped Extension's format name as
 * selected in extensionAdapter and redrawing the list. A position whose item is null is logged and
 * nothing changes.
 */
package mobi.obvirix;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import mobi.obvirix.net.model.Extension;

final class BrowserItemClickListener implements AdapterView.OnItemClickListener {
    
    final FileBrowserActivity activity;
    
    BrowserItemClickListener(final FileBrowserActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // A null item is logged and ignored. Otherwise the adapter selects the item's
        // format name and refreshes the list.
        final Extension item = (Extension) this.activity.extensionAdapter.getItem(position);
        
        if (item == null) {
            Log.e("FileBrowserActivity", "item is null");
            return;
            
        }
        final String path = item.getFormatName();
        // Selection is keyed by the format name string, not by position.
        this.activity.extensionAdapter.selectFormat(path);
        // Without this the list would not redraw to show the new selection.
        this.activity.extensionAdapter.notifyDataSetChanged();
    }
}
