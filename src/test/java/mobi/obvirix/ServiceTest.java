package mobi.obvirix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.threegp2wmaconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** ObviRixService takes ready tasks through the stub API once the main screen binds it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppTestBase {
    private static final byte[] SOUND = {0, 1, 2, (byte) 255, 13, 10, 45, 45, 7};

    /** ASF's header object GUID: the first bytes of every WMA file. */
    private static final byte[] ASF = {0x30, 0x26, (byte) 0xB2, 0x75, (byte) 0x8E, 0x66, (byte) 0xCF, 0x11};

    @Test
    public void readyTaskIsConvertedAndDownloadedNextToItsInput() throws Exception {
        assertTrue(login("alice", "alicepass"));
        final File input;
        try (InputStream sample = ServiceTest.class.getResourceAsStream("sample.3gp")) {
            input = inputFile("Music/song.3gp", sample.readAllBytes()); // 1 s of AAC sine, made by ffmpeg
        }
        final int id = addTask(input, "wma");
        final ObviRix main = this.startMain();
        waitFor(() -> task(id).getStatus() == 9999);
        assertEquals(0, task(id).isRunning());
        final byte[] wma = Files.readAllBytes(new File(input.getParentFile(), "song.wma").toPath());
        assertArrayEquals(ASF, Arrays.copyOf(wma, ASF.length));
        final ListView tasks = (ListView) main.findViewById(R.id.lvTasks);
        waitFor(() -> shows(tasks.getAdapter().getView(0, null, tasks), "wma - Done"));
    }

    @Test
    public void inputThatIsNoMediaEndsInErrorThroughThePollsErrorStep() throws Exception {
        assertTrue(login("alice", "alicepass"));
        final File input = inputFile("Music/noise.3gp", SOUND);
        final int id = addTask(input, "wma");
        this.startMain();
        waitFor(() -> task(id).getStatus() == -1 && task(id).isRunning() == 0);
        assertFalse(new File(input.getParentFile(), "noise.wma").exists());
    }

    @Test
    public void taskWaitsWhenNotLoggedIn() throws Exception {
        final int id = addTask(inputFile("Music/a.3gp", SOUND), "wma");
        final ObviRix main = this.startMain();
        waitFor(() -> shows(main, R.string.msg_on_login));
        assertEquals(0, task(id).getStatus());
        assertEquals(0, task(id).isRunning());
    }

    @Test
    public void accountBelowLevelTwoIsRefused() throws Exception {
        assertTrue(login("bob", "bobpass"));
        final int id = addTask(inputFile("Music/b.3gp", SOUND), "wma");
        final ObviRix main = this.startMain();
        waitFor(() -> shows(main, R.string.msg_not_login));
        assertEquals(0, task(id).isRunning());
    }

    @Test
    public void wifiOnlyWaitsWhileOnlyMobileDataIsUp() throws Exception {
        assertTrue(login("alice", "alicepass"));
        final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        this.service.getSettings().setWifiOnly(true);
        final int id = addTask(inputFile("Music/c.3gp", SOUND), "wma");
        final ObviRix main = this.startMain();
        waitFor(() -> shows(main, R.string.msg_wifi_only));
        assertEquals(0, task(id).getStatus());
        assertEquals(0, task(id).isRunning());
    }

    @Test
    public void apiRefusalIsRetriedThenEndsTheTaskInError() throws Exception {
        assertTrue(login("carol", "carolpass"));
        final int id = addTask(inputFile("Music/d.3gp", SOUND), "wma");
        this.startMain();
        waitFor(() -> task(id).getStatus() == -1 && task(id).isRunning() == 0);
    }

    @Test
    public void destroyedServiceDropsItsPendingRecheck() throws Exception {
        final int id = addTask(inputFile("Music/e.3gp", SOUND), "wma");
        final ConvertTask running = task(id);
        running.setRunning(1);
        this.service.getTaskManager().updateConvertTask(running);
        this.service.checkNextTask();
        this.service.onDestroy();
        running.setRunning(0);
        this.service.getTaskManager().updateConvertTask(running);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
