package mobi.obvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import mobi.obvirix.c.DatabaseManager;
import mobi.obvirix.d.ConversionType;
import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.net.NetworkUtils;
import mobi.obvirix.net.model.ConvertStatus;
import mobi.obvirix.net.model.CreateProcessData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsing and task-picking rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

    @Test
    public void conversionListParsing() {
        assertNull(ConversionType.parseList(null));
        assertNull(ConversionType.parseList("[]"));
        assertNull(ConversionType.parseList("[{\"inputformat\":\"3gp\"}, 5]"));
        final ArrayList<?> list = ConversionType.parseList(
                "[{\"inputformat\":\"3gp\",\"outputformat\":\"wma\",\"converteroptions\":{\"q\":\"high\"},"
                + "\"postid\":\"12\",\"maxtime\":60},{\"outputformat\":\"mp3\",\"converteroptions\":\"x\"}]");
        assertEquals(2, list.size());
        final ConversionType first = (ConversionType) list.get(0);
        assertEquals("wma", first.getOutputFormat());
        assertTrue(first.toString().contains("mConvertOptions:{\"q\":\"high\"}"));
        assertTrue(first.toString().contains("mMaxTime:60"));
        final ConversionType second = (ConversionType) list.get(1);
        assertEquals("", second.getInputFormat());
        assertEquals("", second.getPostId());
        assertTrue(second.toString().contains("mConvertOptions:\n"));
    }

    @Test
    public void createProcessParsing() {
        assertNull(CreateProcessData.parse("not json", 1));
        assertNull(CreateProcessData.parse("{\"id\":\"p1\"}", 1));
        final CreateProcessData data = CreateProcessData.parse(
                "{\"url\":\"//api.obvirix.com/process/p1\",\"id\":\"p1\",\"minutes\":9}", 4);
        assertEquals("https://api.obvirix.com/process/p1", data.getUrl());
        assertEquals("p1", data.getProcessId());
        assertEquals(9, data.getMinutes());
        assertEquals(0, data.getMaxTime());
        assertEquals("", data.getHost());
        assertEquals(4, data.getRequestId());
        assertNull(CreateProcessData.parse("{\"url\":\"//h/p\"}", 1).getProcessId());
    }

    @Test
    public void convertStatusParsing() {
        assertNull(ConvertStatus.parse(null, 1));
        assertNull(ConvertStatus.parse("[1]", 1));
        assertNull(ConvertStatus.parse("{\"step\":\"finished\"}", 1));
        final ConvertStatus done = ConvertStatus.parse("{\"url\":\"//h/p\",\"step\":\"finished\",\"percent\":\"100\","
                + "\"output\":{\"url\":\"//api.obvirix.com/download/p\",\"filename\":\"a.wma\",\"size\":9}}", 1);
        assertEquals("finished", done.getStep());
        assertEquals("https://api.obvirix.com/download/p", done.getDownloadUrl());
        assertEquals("a.wma", done.getFilename());
        assertEquals(9, done.getSize());
        final ConvertStatus waiting = ConvertStatus.parse("{\"url\":\"//h/p\",\"step\":\"input\"}", 1);
        assertEquals("", waiting.getDownloadUrl());
        assertEquals(0, waiting.getSize());
    }

    private static void store(final int id, final int status, final int running, final long updated) {
        ConvertDataManager.insertConvertTask(new ConvertTask(0, id, 0, status, running, updated, updated, 0, 0, 1, 0,
                "", "a.3gp", "/a.3gp", "3gp", 0, "", "", "", 0, "", "", "a.3gp", "/", "wma", "", "", "", ""));
    }

    @Test
    public void nextTaskIdFollowsTheHighestStoredId() {
        assertEquals(1, ConvertDataManager.getNextTaskId());
        store(41, 0, 0, 0);
        assertEquals(42, ConvertDataManager.getNextTaskId());
    }

    @Test
    public void readyTaskIsPendingOrFailedMoreThanSixHoursAgoAndNotRunning() {
        final long now = System.currentTimeMillis();
        store(1, -1, 0, now - 3600000L);
        store(2, 0, 1, now);
        store(3, 5, 0, now);
        assertNull(ConvertDataManager.getNextReadyTask());
        store(4, -1, 0, now - 7 * 3600000L);
        assertEquals(4, ConvertDataManager.getNextReadyTask().getTaskId());
        store(5, 0, 0, now);
        assertEquals(4, ConvertDataManager.getNextReadyTask().getTaskId());
    }

    @Test
    public void failedInsertIsReported() {
        DatabaseManager.getInstance().openDatabase().execSQL("DROP TABLE tbConvertTask");
        DatabaseManager.getInstance().closeDatabase();
        assertFalse(ConvertDataManager.insertConvertTask(new ConvertTask(0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0,
                "", "a.3gp", "/a.3gp", "3gp", 0, "", "", "", 0, "", "", "a.3gp", "/", "wma", "", "", "", "")));
    }

    @Test
    public void readStreamEndsEveryLineWithNewline() {
        assertEquals("a\nb\n", NetworkUtils.readStream(new ByteArrayInputStream("a\r\nb".getBytes())));
        assertEquals("", NetworkUtils.readStream(new ByteArrayInputStream(new byte[0])));
    }
}
