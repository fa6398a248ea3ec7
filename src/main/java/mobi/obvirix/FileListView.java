/*
 * Lists the folders and files of one folder through a support Loader and lets the user open
 * folders or tick files. loadFolder stores the folder and restarts loader 0. onLoadFinished
 * filters the FileListLoader result into entries. The inner adapter draws folders as plain rows
 * with a trailing slash and files as check rows. A tap on a folder goes back to
 * FileBrowserActivity.openFolder, which resets and reloads this view. A tap on a file flips the
 * entry's selected flag, which convert and AddTasksTask read later through getEntries.
 */
package mobi.obvirix;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.obvirix.b.FileEntry;
import mobi.obvirix.d.FileListLoader;
import mobi.obvirix.d.FileListReader;

/**
 * The file browser's list: the folders and the files of one folder, read by FileListLoader
 * and reloaded when the folder changes on disk. A tap opens a folder or flips a file's check.
 */
final class FileListView extends ListView implements LoaderManager.LoaderCallbacks<List<FileEntry>>,
        AdapterView.OnItemClickListener {
    final FileBrowserActivity activity;
    /**
     * Backing list for the adapter; getEntries hands out this same list, not a copy.
     */
    private final ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
    private final BaseAdapter adapter = new EntryAdapter();
    /**
     * Read only in onLoadFinished; null lets every file through.
     */
    private HashMap<String, Boolean> filter;
    /**
     * Set before restartLoader, so onCreateLoader builds the loader for this folder.
     */
    private File folder;

    FileListView(final FileBrowserActivity activity) {
        super(activity);
        this.activity = activity;
        this.setAdapter(this.adapter);
        this.setOnItemClickListener(this);
    }

    final ArrayList<FileEntry> getEntries() {
        return this.entries;
    }

    /** Null shows every file; otherwise only files whose format is a key. Folders always show. */
    final void setFilter(final HashMap<String, Boolean> filter) {
        this.filter = filter;
    }

    final void resetItems() {
        this.entries.clear();
        this.adapter.notifyDataSetChanged();
    }

    final void loadFolder(final File folder) {
        this.folder = folder;
        // restartLoader replaces loader 0 with a new one for this folder; initLoader would reuse
        // the loader already made for the old folder.
        this.activity.getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public final Loader<List<FileEntry>> onCreateLoader(final int id, final Bundle args) {
        return new FileListLoader(this.activity, this.folder.getPath());
    }

    @Override
    public final void onLoadFinished(final Loader<List<FileEntry>> loader, final List<FileEntry> data) {
        // Rebuilt from the loader's data on every delivery, including reloads after the folder
        // changes on disk.
        this.entries.clear();
        for (final FileEntry entry : data) {
            final File file = entry.getFile();
            // Example: with keys for two formats, a subfolder passes, a file of either format
            // passes and any other file is dropped.
            if (file.isDirectory() || this.filter == null
                    || this.filter.containsKey(FileListReader.getFormat(file.getName()))) {
                this.entries.add(entry);
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onLoaderReset(final Loader<List<FileEntry>> loader) {
        // Empties the list so the adapter no longer shows data the loader is letting go of.
        this.resetItems();
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final FileEntry entry = this.entries.get(position);
        if (entry.getFile().isDirectory()) {
            this.activity.openFolder(entry.getFile());
        } else {
            // The flag is kept on the FileEntry, so it survives the row being redrawn; the visible
            // row is updated directly rather than through notifyDataSetChanged.
            entry.setSelected(!entry.isSelected());
            ((CheckedTextView) view).setChecked(entry.isSelected());
        }
    }

    private final class EntryAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return FileListView.this.entries.size();
        }

        @Override
        public final Object getItem(final int position) {
            return FileListView.this.entries.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            final FileEntry entry = FileListView.this.entries.get(position);
            final boolean isFolder = entry.getFile().isDirectory();
            // convertView is not reused, because folders and files use different layouts and a
            // recycled row could be of the other kind.
            final TextView row = (TextView) FileListView.this.activity.getLayoutInflater().inflate(isFolder
                    ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice, parent, false);
            row.setText(isFolder ? entry.getFile().getName() + "/" : entry.getFile().getName());
            if (!isFolder) {
                ((CheckedTextView) row).setChecked(entry.isSelected());
            }
            return row;
        }
    }
}
