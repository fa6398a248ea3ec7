/*
 * Drives FileBrowserActivity from the main screen. openBrowser writes a fixed tree to external
 * storage, taps the command row that starts the browser for a result, and builds the browser from
 * that same intent. Listings are compared as one string built by names, so each check covers both
 * content and order: folders first, then files by name ignoring case. The tests cover live updates
 * from disk, folder navigation and selection, the output format filter, turning a selection into
 * tasks, and the refusals for unsupported or empty selections.
 */
package mobi.obvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.obvirix.b.FileEntry;
import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.threegp2wmaconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The file browser opened by "Add new preset", as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest extends AppTestBase {
    private ObviRix main;
    /**
     * Kept so that the browser's result can later be delivered back to main against the request
     * that started it.
     */
    private Intent request;

    /** Files in external storage, the main screen started and "Add new preset" tapped. */
    private FileBrowserActivity openBrowser() throws Exception {
        // The root gets one file and the Music folder; Music/Old adds a subfolder whose contents
        // stay hidden until it is opened.
        inputFile("readme.txt", new byte[] {1});
        inputFile("Music/song.3gp", new byte[] {2});
        inputFile("Music/take.3gp", new byte[] {3});
        inputFile("Music/clip.mp4", new byte[] {4});
        inputFile("Music/notes.txt", new byte[] {5});
        inputFile("Music/Old/x.3gp", new byte[] {6});
        this.main = this.startMain();
        final ListView commands = (ListView) this.main.findViewById(R.id.lvCommands);
        // Position 4 of the command list is the browser entry.
        commands.performItemClick(null, 4, 4);
        this.request = shadowOf(this.main).getNextStartedActivityForResult().intent;
        final FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, this.request).setup().get();
        // The root lists only Music/ and readme.txt; waiting for that proves the first load has
        // finished.
        waitFor(() -> names(browser).equals("Music/ readme.txt"));
        return browser;
    }

    private static String names(final FileBrowserActivity browser) {
        final StringBuilder names = new StringBuilder();
        for (final FileEntry entry : browser.fileListView.getEntries()) {
            // A trailing slash marks folders, as in "Music/ readme.txt".
            names.append(names.length() > 0 ? " " : "").append(entry.getFile().getName())
                    .append(entry.getFile().isDirectory() ? "/" : "");
        }
        return names.toString();
    }

    private static void tapRow(final ListView list, final int position) {
        // The row view is built from the adapter first, so the click handler receives a real row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens Music and checks the named files. */
    private static void selectInMusic(final FileBrowserActivity browser, final String... files) {
        // Row 0 is Music because folders sort first.
        tapRow(browser.fileListView, 0);
        waitFor(() -> names(browser).equals("Old/ clip.mp4 notes.txt song.3gp take.3gp"));
        for (final String file : files) {
            // The position is the name's index in the listing; for example, song.3gp is 3 in "Old/
            // clip.mp4 notes.txt song.3gp take.3gp".
            tapRow(browser.fileListView, Arrays.asList(names(browser).split(" ")).indexOf(file));
        }
    }

    @Test
    public void listFollowsEachChangeOnDiskFoldersOpenFilesCheckAndBackGoesUpThenCloses() throws Exception {
        final FileBrowserActivity browser = this.openBrowser();
        inputFile("a.txt", new byte[] {7});
        // a.txt appears with no user action, only through the reload on a change on disk.
        waitFor(() -> names(browser).equals("Music/ a.txt readme.txt"));
        inputFile("b.txt", new byte[] {8});
        waitFor(() -> names(browser).equals("Music/ a.txt b.txt readme.txt"));
        selectInMusic(browser, "song.3gp");
        // Index 3 is song.3gp in the Music listing.
        assertTrue(browser.fileListView.getEntries().get(3).isSelected());
        browser.onBackPressed();
        waitFor(() -> names(browser).equals("Music/ a.txt b.txt readme.txt"));
        // At the root, back closes the browser instead of going up.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void filterShowsFoldersAndOnlyFilesThatConvertIntoTheChosenFormat() throws Exception {
        final FileBrowserActivity browser = this.openBrowser();
        // No files are named, so this only opens Music.
        selectInMusic(browser);
        browser.findViewById(R.id.btnFilter).performClick();
        final ListView formats = (ListView) browser.filterDialog.findViewById(R.id.lvExtension);
        final ArrayList<String> shown = new ArrayList<String>();
        for (final Object item : browser.extensionAdapter.items) {
            shown.add(((mobi.obvirix.net.model.Extension) item).getFormatName());
        }
        // The position is looked up by format name rather than fixed, so extra formats in the
        // table do not break the test.
        tapRow(formats, shown.indexOf("wma"));
        browser.filterDialog.findViewById(R.id.btnLogoutOK).performClick();
        assertEquals("wma", browser.outputFormat);
        // Folders stay, and of the files only the 3gp ones remain, since those convert into wma.
        waitFor(() -> names(browser).equals("Old/ song.3gp take.3gp"));

        browser.findViewById(R.id.btnFilter).performClick();
        browser.filterDialog.findViewById(R.id.btnLogoutCancel).performClick();
        // Cancel drops the dialog and keeps the format chosen before.
        assertEquals(null, browser.filterDialog);
        assertEquals("wma", browser.outputFormat);
    }

    @Test
    public void convertAddsOneTaskPerSelectedFileAndTheMainScreenListsThem() throws Exception {
        final FileBrowserActivity browser = this.openBrowser();
        selectInMusic(browser, "song.3gp", "take.3gp");
        browser.findViewById(R.id.btnConvert).performClick();
        // Waits for both the dialog and its adapter.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && browser.formatAdapter != null);
        final AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        final ListView formats = (ListView) shadowOf(options).getView();
        // Two conversions are offered for the selected 3gp files, and the wma one is picked by its
        // output format.
        assertEquals(2, formats.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            if ("wma".equals(((mobi.obvirix.d.ConversionType) formats.getAdapter().getItem(i)).getOutputFormat())) {
                tapRow(formats, i);
            }
        }
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(browser, R.string.msg_progress_new_task_success));
        final ArrayList<?> tasks = ConvertDataManager.getConvertTasks();
        assertEquals(2, tasks.size());
        for (final Object task : tasks) {
            assertEquals("wma", ((ConvertTask) task).getOutputFormat());
            assertEquals(browser.currentFolder.getPath(), ((ConvertTask) task).getOutputFilePath());
            // 1 means auto download, which the browser sets on each new task.
            assertEquals(1, ((ConvertTask) task).isAutoDownload());
        }

        Crouton.cancelAllCroutons();
        // The browser's result goes back as cancelled, after which main shows msg_on_login.
        shadowOf(this.main).receiveResult(this.request, Activity.RESULT_CANCELED, null);
        waitFor(() -> shows(this.main, R.string.msg_on_login));
        // Refreshing makes the task list show the two new tasks.
        this.main.refreshTaskStatus();
        waitFor(() -> ((ListView) this.main.findViewById(R.id.lvTasks)).getAdapter().getCount() == 2);
    }

    @Test
    public void convertRefusesAnUnsupportedFormatAndAnEmptySelection() throws Exception {
        final FileBrowserActivity browser = this.openBrowser();
        // With nothing selected, the same unsupported-format message appears as it does for a text
        // file.
        browser.findViewById(R.id.btnConvert).performClick();
        waitFor(() -> shows(browser, R.string.msg_err_extension_not_support));
        Crouton.cancelAllCroutons();
        selectInMusic(browser, "notes.txt");
        browser.findViewById(R.id.btnConvert).performClick();
        waitFor(() -> shows(browser, R.string.msg_err_extension_not_support));
        assertEquals(0, ConvertDataManager.getConvertTasks().size());
    }
}
