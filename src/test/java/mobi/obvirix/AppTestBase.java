/*
 * Base class for Robolectric tests of the app. Before the class runs, it starts the stub API
 * server once. Before each test, it nulls the app's static singletons by reflection, clears
 * Croutons and WebView cookies, mounts external storage and binds a freshly set up ObviRixService,
 * so activities reach that service through bindService. Helpers drive the app as a user would.
 * Every wait goes through waitFor, which runs queued main-thread work between checks so that
 * posted results reach the screen.
 */
package mobi.obvirix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;


import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import mobi.obvirix.c.DatabaseManager;
import mobi.obvirix.d.FileListReader;
import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.net.CloudConnector;
import mobi.obvirix.prefs.Settings;
import mobi.obvirix.service.ObviRixService;
import mobi.obvirix.stub.StubApiServer;
import mobi.obvirix.util.ViewUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Plays Android for the tests: a fresh app, the stub API, the service to bind, the main screen. */
abstract class AppTestBase {
    /**
     * The service bound for the current test; freshApp replaces it before every test.
     */
    ObviRixService service;

    @BeforeClass
    public static void startStub() {
        StubApiServer.start();
    }

    @Before
    public final void freshApp() throws Exception {
        // Nulled singletons are rebuilt on first use against this test's application, so no state
        // leaks from an earlier test.
        clear(ConvertDataManager.class, "instance");
        clear(DatabaseManager.class, "instance");
        clear(DatabaseManager.class, "helper");
        clear(CloudConnector.class, "instance");
        clear(Settings.class, "instance");
        clear(ViewUtils.class, "progressDialog");
        clear(ViewUtils.class, "toast");
        Crouton.cancelAllCroutons();
        CookieManager.getInstance().removeAllCookie();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final Application app = RuntimeEnvironment.getApplication();
        this.service = Robolectric.setupService(ObviRixService.class);
        // Makes bindService from any activity return this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObviRixService.class),
                this.service.onBind(null));
    }

    private static void clear(final Class<?> type, final String name) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Static fields take null as the target object.
        field.set(null, null);
    }

    /** Starts the main screen as the launcher would and waits for the first table update. */
    final ObviRix startMain() {
        final ActivityController<ObviRix> controller = Robolectric.buildActivity(ObviRix.class).setup();
        // Returns once a table version above the default of 0 has been stored.
        waitFor(() -> Settings.getLastVersion() > 0);
        return controller.get();
    }

    /** Logs in as the login page would: the stub's session cookie goes to the WebView's store. */
    static void loginPage(final String name, final String password) throws Exception {
        final HttpURLConnection page = (HttpURLConnection) new URL("https://obvirix.com/user/login").openConnection();
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(("name=" + name + "&password=" + password).getBytes("UTF-8"));
        }
        // Any other status stores no cookie, and login then runs without a session.
        if (page.getResponseCode() == 200) {
            // The cookie's Domain=obvirix.com covers api.obvirix.com; Robolectric's store keys by host.
            for (final String site : new String[] {"https://obvirix.com/user/login", "https://api.obvirix.com/"}) {
                CookieManager.getInstance().setCookie(site, page.getHeaderField("Set-Cookie"));
            }
        }
    }

    /** Logs in through LoginActivity and its LoginTask; true when the activity finished with RESULT_OK. */
    static boolean login(final String name, final String password) throws Exception {
        loginPage(name, password);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The request is started directly, without waiting for the activity's page.
        login.requestApiKey();
        // The login state leaves 0 once the task has answered either way; isFinishing tells which
        // way.
        waitFor(() -> Settings.getInstance(login).getLoginState() != 0);
        return login.isFinishing();
    }

    /** True when a view of the activity's window shows the text (a Crouton, a row, a label). */
    static boolean shows(final Activity activity, final int textId) {
        return shows(activity.getWindow().getDecorView(), activity.getString(textId));
    }

    static boolean shows(final View view, final String text) {
        // Matches the whole text exactly; a longer label that contains the text does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Searches the children depth-first and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stores a task for the file as AddTasksTask does: output next to the input, auto download. */
    static int addTask(final File input, final String outputFormat) {
        // The new task's id comes from ConvertDataManager, and the same id is returned so that
        // tests can find the task with task(id).
        final int id = ConvertDataManager.getNextTaskId();
        ConvertDataManager.insertConvertTask(new ConvertTask(0, id, 0, 0, 0, System.currentTimeMillis(), 0, 0, 0, 1, 0, "",
                input.getName(), input.getPath(), FileListReader.getFormat(input.getName()), 0, "", "", "", 0, "",
                "", input.getName(), input.getParent(), outputFormat, "", "", "", ""));
        return id;
    }

    static ConvertTask task(final int id) {
        // Linear search; returns null when no stored task has that id.
        for (final Object task : ConvertDataManager.getConvertTasks()) {
            if (((ConvertTask) task).getTaskId() == id) {
                return (ConvertTask) task;
            }
        }
        return null;
    }

    static File inputFile(final String path, final byte[] content) throws Exception {
        final File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates missing folders so that nested paths such as Music/Old/x.3gp can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(final Callable<Boolean> condition) {
        final long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Runs everything queued on the main looper, so posted results reach the views
                // before the check.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // The short sleep lets background threads make progress between checks.
                Thread.sleep(20);
            }
        } catch (final AssertionError e) {
            // Rethrown as is, so a timeout or a failed check inside the condition keeps its
            // message.
            throw e;
        } catch (final Exception e) {
            // Any other exception from the condition becomes a test failure.
            throw new AssertionError(e);
        }
    }
}
