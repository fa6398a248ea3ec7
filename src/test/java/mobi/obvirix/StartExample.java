package mobi.obvirix;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import mobi.obvirix.prefs.Settings;
import mobi.obvirix.threegp2wmaconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, against the stub API, and prints what the main screen shows.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        waitFor(() -> Settings.getLastVersion() > 0);
        System.out.println("== " + main.getTitle());
        System.out.println(((TextView) main.findViewById(R.id.txtLogin)).getText());
        print("Commands:", (ListView) main.findViewById(R.id.lvCommands));
        print("Tasks:", (ListView) main.findViewById(R.id.lvTasks));
    }

    private static void print(final String title, final ListView list) {
        System.out.println(title);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1);
            final TextView second = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text2);
            System.out.println("  " + row.getText() + (second == null ? "" : "  " + second.getText()));
        }
    }
}
