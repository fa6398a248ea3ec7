/*
 * Exercises the main screen, ObviRix, through its command list. Each test starts the screen with
 * the conversion table loaded, taps a command by its code, and checks the dialog, toast, Crouton,
 * started intent or saved setting that follows. maxID is also checked directly, and logout is
 * checked after a real login. PlayBilling's paid flag is static, so it is reset after every test.
 */
package mobi.obvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.obvirix.billing.PlayBilling;
import mobi.obvirix.d.ConversionType;
import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.prefs.Settings;
import mobi.obvirix.threegp2wmaconverter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its start and each command as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class ObviRixTest extends AppTestBase {

    @After
    public void unpaid() {
        // Without this, a test that sets paid would leave later tests paid.
        PlayBilling.setPaid(false);
    }

    /** Taps the command row with that code through the screen's own list. */
    private static View tap(final ObviRix main, final int code) {
        final ListView commands = (ListView) main.findViewById(R.id.lvCommands);
        // Looks commands up by the code from getMaxTime() rather than by position, so reordering
        // the rows does not change the tests.
        for (int i = 0; i < main.menuItems.size(); i++) {
            if (main.menuItems.get(i).getMaxTime() == code) {
                // The row view is built before the click and returned, so callers can read a
                // checkbox it holds.
                final View row = commands.getAdapter().getView(i, null, commands);
                commands.performItemClick(row, i, i);
                // Idles the main looper so that the command's posted work has run before the
                // caller checks.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return row;
            }
        }
        // A missing code fails the test instead of tapping nothing.
        throw new AssertionError("no command " + code);
    }

    @Test
    public void startFillsTheConversionTableAndShowsCommandsLoggedOut() {
        final ObviRix main = this.startMain();
        // 111 is the version stored after the start-up update.
        assertEquals(111, Settings.getLastVersion());
        waitFor(() -> main.getString(R.string.msg_updated_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ConvertDataManager.getConversionsByOutputFormat("mp3").size());
        assertEquals(5, ConvertDataManager.getExtensionsByGroup("audio").size());
        assertEquals("Not logged in", ((TextView) main.findViewById(R.id.txtLogin)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnLogin).getVisibility());
        final ListView commands = (ListView) main.findViewById(R.id.lvCommands);
        // While logged out, the list has 10 rows and row 9 reads Logout.
        assertEquals(10, commands.getAdapter().getCount());
        assertTrue(shows(commands.getAdapter().getView(9, null, commands), "Logout"));
    }

    @Test
    public void refreshReportsNoNewConversionsThenUpdatesAnOlderTable() {
        final ObviRix main = this.startMain();
        tap(main, 2);
        // The table is current at version 111, so a refresh reports failure; lowering the stored
        // version to 100 makes the next refresh update and store 111 again.
        waitFor(() -> shows(main, R.string.msg_updated_fail));
        Settings.setLastVersion(100);
        // Cleared so that shows cannot match the earlier message.
        Crouton.cancelAllCroutons();
        tap(main, 2);
        waitFor(() -> shows(main, R.string.msg_updated_success));
        assertEquals(111, Settings.getLastVersion());
    }

    @Test
    public void maxIdTakesTheHighestNumericPostId() {
        final ArrayList<ConversionType> list = new ArrayList<ConversionType>();
        list.add(new ConversionType(0, "3gp", "wma", "", "", "", "12", "", "", "", "audio"));
        // "x7" is not a number; with 12 and 40 around it, the result of 40 shows that it is passed
        // over, and an empty list gives 0.
        list.add(new ConversionType(0, "3gp", "mp3", "", "", "", "x7", "", "", "", "audio"));
        list.add(new ConversionType(0, "wav", "wma", "", "", "", "40", "", "", "", "audio"));
        assertEquals(40, ObviRix.maxID(list));
        assertEquals(0, ObviRix.maxID(new ArrayList<ConversionType>()));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        final ObviRix main = this.startMain();
        tap(main, 0);
        // Command 0 opens an AlertDialog with the app name as its title and the version as its
        // message.
        final AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("3GP to WMA Converter", shadowOf(about).getTitle().toString());
        assertEquals("Version 1.0", shadowOf(about).getMessage().toString());
    }

    @Test
    public void wifiOnlyAndAutoDownloadRowsFlipAndSave() {
        final ObviRix main = this.startMain();
        assertFalse(main.settings.isWifiOnly());
        // Command 7 turns wifi-only from its default of false to true, and the returned row is
        // checked.
        assertTrue(((android.widget.Checkable) tap(main, 7)).isChecked());
        assertTrue(main.settings.isWifiOnly());
        assertTrue(Settings.isAutoDownloadEnabled());
        // Command 8 turns auto download from its default of true to false.
        assertFalse(((android.widget.Checkable) tap(main, 8)).isChecked());
        assertFalse(Settings.isAutoDownloadEnabled());
    }

    @Test
    public void subscribeAndRestoreAnswerUnpaidUnlessTheStandInIsPaid() {
        final ObviRix main = this.startMain();
        // Commands 10 and 11 are subscribe and restore; while unpaid, they report failure and
        // nothing restored.
        tap(main, 10);
        assertTrue(shows(main, R.string.msg_subscribe_failed));
        Crouton.cancelAllCroutons();
        tap(main, 11);
        assertTrue(shows(main, R.string.msg_restore_none));
        Crouton.cancelAllCroutons();
        // Once paid, the same commands report success.
        PlayBilling.setPaid(true);
        tap(main, 10);
        assertTrue(shows(main, R.string.msg_subscribe_done));
        Crouton.cancelAllCroutons();
        tap(main, 11);
        assertTrue(shows(main, R.string.msg_restore_done));
    }

    @Test
    public void privacyTermsLinksOpenTheEulaAndThePrivacyPage() {
        final ObviRix main = this.startMain();
        // Command 12 starts TermPrivacyActivity.
        tap(main, 12);
        final Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(TermPrivacyActivity.class.getName(), terms.getComponent().getClassName());
        final TermPrivacyActivity page = Robolectric.buildActivity(TermPrivacyActivity.class, terms).setup().get();
        assertEquals("https://obvirix.com/privacy", page.privacyPage.getUrl());
        final TextView text = (TextView) page.findViewById(R.id.txtTerms);
        final Spanned spanned = (Spanned) text.getText();
        final String plain = spanned.toString();
        // Each link is found as the ClickableSpan over the first letter of its word and clicked
        // directly.
        spanned.getSpans(plain.indexOf("EULA"), plain.indexOf("EULA") + 1, ClickableSpan.class)[0].onClick(text);
        assertEquals(EULAActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The Privacy link leaves the app through an ACTION_VIEW intent to the page already loaded
        // in privacyPage.
        spanned.getSpans(plain.indexOf("Privacy"), plain.indexOf("Privacy") + 1, ClickableSpan.class)[0].onClick(text);
        final Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://obvirix.com/privacy", browser.getDataString());
    }

    @Test
    public void eulaShowsTheAgreement() {
        final ObviRix main = this.startMain();
        // Command 13 starts EULAActivity.
        tap(main, 13);
        final Intent eula = shadowOf(main).getNextStartedActivity();
        final EULAActivity screen = Robolectric.buildActivity(EULAActivity.class, eula).setup().get();
        assertTrue(shows(screen, R.string.eula_text));
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        // Logs in before main starts, so main opens already logged in.
        assertTrue(login("alice", "alicepass"));
        final ObviRix main = this.startMain();
        assertTrue(shows(main, R.string.msg_logged_in));
        // Command 14 logs out, clearing the key, level, state and cookie.
        tap(main, 14);
        assertNull(main.settings.getApiKey());
        assertEquals(0, main.settings.getAccountLevel());
        assertEquals(0, main.settings.getLoginState());
        assertNull(Settings.getCookie());
        assertTrue(shows(main, R.string.msg_logged_out));
    }
}
