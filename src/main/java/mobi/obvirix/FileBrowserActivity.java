/*
 * Lets the user walk the external storage folders, tick files and queue them as conversion tasks.
 * FileListView shows the current folder and calls openFolder when a folder is tapped. The filter
 * dialog fills extensionAdapter, and reloadFiles turns its marked format into outputFormat. The
 * Convert button reads the first ticked file's format and starts LoadOptionsListTask, whose result
 * reaches showConvertOptions. OK there hands every entry and the marked output format to
 * AddTasksTask. currentFolder, outputFormat, the adapters and filterDialog are package-visible
 * state shared with those listeners and tasks.
 */
package mobi.obvirix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import mobi.obvirix.b.FileEntry;
import mobi.obvirix.d.ConversionType;
import mobi.obvirix.d.FileListReader;
import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.threegp2wmaconverter.R;

/**
 * Browses the phone's folders; the selected files become conversion tasks into one output
 * format. The filter shows only the files that convert into the chosen format.
 */
public final class FileBrowserActivity extends FragmentActivity {
    /**
     * Root of browsing: back climbs one folder per press until it reaches this folder, then closes
     * the screen.
     */
    private final File startFolder = Environment.getExternalStorageDirectory();

    File currentFolder = this.startFolder;
    /**
     * Empty until a format is confirmed in the filter dialog.
     */
    String outputFormat = "";
    FileListView fileListView;
    FormatAdapter extensionAdapter;
    FormatAdapter formatAdapter;
    Dialog filterDialog;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.file_browser);
        this.fileListView = new FileListView(this);
        ((FrameLayout) this.findViewById(R.id.listContainer)).addView(this.fileListView);
        this.findViewById(R.id.btnFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                FileBrowserActivity.this.showFilter();
            }
        });
        this.findViewById(R.id.btnConvert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                FileBrowserActivity.this.convert();
            }
        });
        // First load of the start folder; every later load goes through openFolder.
        this.fileListView.loadFolder(this.currentFolder);
    }

    @Override
    public final void onBackPressed() {
        if (this.currentFolder.equals(this.startFolder)) {
            super.onBackPressed();
        } else {
            this.openFolder(this.currentFolder.getParentFile());
        }
    }

    final void openFolder(final File folder) {
        this.currentFolder = folder;
        // Clearing first empties the list at once, so the old folder's entries don't stay on
        // screen while the loader reads the new one.
        this.fileListView.resetItems();
        this.fileListView.loadFolder(folder);
    }

    /** The filter dialog: every format of every group, the current output format marked. */
    private void showFilter() {
        // The returned instance is unused; the call is made before the static getExtensionsByGroup
        // lookups below.
        ConvertDataManager.getInstance(this);
        final ArrayList<Object> extensions = new ArrayList<Object>();
        // Extensions of every group are appended to one list in the order of the group_name array,
        // and each row shows its group beside the format.
        for (final String group : this.getResources().getStringArray(R.array.group_name)) {
            extensions.addAll(ConvertDataManager.getExtensionsByGroup(group));
        }
        this.extensionAdapter = new FormatAdapter(this, extensions);
        // Pre-marks the row of the current output format; if no row has that format, none is
        // marked.
        this.extensionAdapter.selectFormat(this.outputFormat);
        this.filterDialog = new Dialog(this);
        this.filterDialog.setTitle(R.string.filter);
        this.filterDialog.setContentView(R.layout.dialog_filter);
        final ListView list = (ListView) this.filterDialog.findViewById(R.id.lvExtension);
        list.setAdapter(this.extensionAdapter);
        list.setOnItemClickListener(new BrowserItemClickListener(this));
        final FilterButtonClickListener buttons = new FilterButtonClickListener(this);
        // One listener serves both buttons and tells them apart by view id.
        this.filterDialog.findViewById(R.id.btnLogoutOK).setOnClickListener(buttons);
        this.filterDialog.findViewById(R.id.btnLogoutCancel).setOnClickListener(buttons);
        this.filterDialog.show();
    }

    /** Makes the marked format the output format and reloads the folder without a filter. */
    final void reloadFiles() {
        // FilterButtonClickListener calls this before it cancels the dialog, so the mark is read
        // while the dialog is still in use.
        this.outputFormat = this.extensionAdapter.getSelectedFormat();
        // With no filter, the reloaded folder shows every file.
        this.fileListView.setFilter(null);
        this.openFolder(this.currentFolder);
    }

    final void releaseFilterDialog() {
        // Clearing the field lets FilterButtonClickListener's null checks skip cancel on a later
        // click.
        this.filterDialog = null;
    }

    /** Looks up the output formats of the first selected file's format. */
    private void convert() {
        // Stays null when no file is ticked; LoadOptionsListTask is then started with null.
        String extension = null;
        // Only the first ticked file decides which format's options are looked up; the formats of
        // later ticked files are not checked.
        for (final FileEntry entry : this.fileListView.getEntries()) {
            if (entry.isSelected()) {
                extension = FileListReader.getFormat(entry.getFile().getName());
                break;
            }
        }
        new LoadOptionsListTask(this, this.currentFolder, extension).execute();
    }

    final void showConvertOptions(final File folder, final ArrayList<ConversionType> options) {
        // A new adapter for each dialog, so no row starts marked.
        this.formatAdapter = new FormatAdapter(this, new ArrayList<Object>(options));
        final ListView list = new ListView(this);
        list.setAdapter(this.formatAdapter);
        list.setOnItemClickListener(new FileItemClickListener(this));
        new AlertDialog.Builder(this).setTitle(R.string.convert_to).setView(list)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        final String format = FileBrowserActivity.this.formatAdapter.getSelectedFormat();
                        // getSelectedFormat gives "" when nothing is marked, and then OK adds no
                        // tasks.
                        if (format.length() > 0) {
                            // All entries are passed, ticked or not, together with the chosen
                            // format; AddTasksTask decides which of them become tasks.
                            new AddTasksTask(FileBrowserActivity.this,
                                    FileBrowserActivity.this.fileListView.getEntries(), format).execute();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
