/*
 * Runs conversion tasks one at a time as a bound Android service. A client binds, may register an
 * activity for messages, and submits tasks. submitTask checks login, account level and the
 * wifi-only setting, marks the task running and hands it to a ConvertTaskContext, which drives it
 * through its states. When the data manager reports completed tasks, the listener schedules
 * checkNextTask, which either waits while a task is running or submits the next ready one. The
 * data manager, settings and connector are fetched in onCreate, so every other method relies on
 * onCreate having run first.
 */
package mobi.obvirix.service;

import de.keyboardsurfer.android.widget.crouton.Style;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.database.TaskListener;
import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.net.CloudConnector;
import mobi.obvirix.service.state.ConvertTaskContext;
import mobi.obvirix.prefs.Settings;
import mobi.obvirix.threegp2wmaconverter.R;
import mobi.obvirix.util.ViewUtils;

public class ObviRixService extends Service {
    private Activity activity;
    private CloudConnector converter;
    /**
     * Every bind receives this same binder, which hands out this service instance.
     */
    private IBinder binder = new ServiceBinder(this);
    private ConvertDataManager taskManager;
    private TaskListener taskListener = new ServiceTaskListener(this);

    /**
     * Created with the service object, so delayed checks run on the looper of the thread that
     * constructed it.
     */
    private Handler handler = new Handler();
    private Settings settings;

    public final Activity getActivity() {
        return activity;
    }

    /**
     * Posts a one-shot checkNextTask after delay milliseconds; each call adds another pending
     * check, and repeated calls are not merged.
     */
    public final void scheduleCheck(int delay) {
        if (handler == null) handler = new Handler();
        handler.postDelayed(new TaskCheckRunnable(this), delay);
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns false only when the wifi-only rule holds the task back. The login, account-level and
     * null-task refusals return true, as does a started task. Only login states 2 and 3 pass, and
     * account levels below 2 are refused. The login checks run before the null check, so a
     * logged-out user with a null task still sees the login message.
     */
    public final boolean submitTask(ConvertTask task) {
        int loginState = settings.getLoginState();
        if (loginState != 2 && loginState != 3) {
            if (activity == null)
                ViewUtils.showToast(this, R.string.msg_on_login);
            else
                ViewUtils.showDialogRes(activity, R.string.msg_on_login, Style.ALERT);
            return true;
        }

        if (settings.getAccountLevel() < 2) {
            if (activity == null)
                ViewUtils.showToast(this, R.string.msg_not_login);
            else
                ViewUtils.showDialogRes(activity, R.string.msg_not_login, Style.ALERT);
            return true;
        }

        if(task == null) {
            Log.e("ObviRixService", "Kidding me man ^^, how can i do with null task, drop it ?");
            return true;
        }
        // The task is held back only when wifi is absent and a mobile connection is present; with
        // neither connected it is still started. A connection still being set up counts as
        // available.
        if (settings.isWifiOnly()) {
            ConnectivityManager wifiConnectivity = (ConnectivityManager) getApplicationContext()
                    .getSystemService(CONNECTIVITY_SERVICE);
            boolean hasWifi;
            if (wifiConnectivity == null) {
                Log.e("NetworkUtils", "Why connectivity is null");
                hasWifi = false;
            } else {
                NetworkInfo wifiInfo = wifiConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                hasWifi = wifiInfo != null ? wifiInfo.isConnectedOrConnecting() : false;
            }
            if (!hasWifi) {
                // wifi only, but current i don't have wifi
                ConnectivityManager mobileConnectivity = (ConnectivityManager) getApplicationContext()
                        .getSystemService(CONNECTIVITY_SERVICE);
                boolean hasMobile;
                if (mobileConnectivity == null) {
                    Log.e("NetworkUtils", "Why connectivity is null");
                    hasMobile = false;
                } else {
                    NetworkInfo mobileInfo = mobileConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    hasMobile = mobileInfo != null ? mobileInfo.isConnectedOrConnecting() : false;
                }
                if (hasMobile) {
                    // only a mobile network is available, so the task is not started
                    if (activity == null)
                        ViewUtils.showToast(this, R.string.msg_wifi_only);
                    else
                        ViewUtils.showDialogRes(activity, R.string.msg_wifi_only, Style.ALERT);
                    return false;
                }
            }
        }

        // Marking the task running and persisting it first keeps countRunningTasks above zero, so
        // checkNextTask will not start a second task. The context starts work from its own
        // constructor, so no reference is kept.
        task.setRunning(1);
        taskManager.updateConvertTask(task);
        new ConvertTaskContext(this, task);
        return true;
    }

    public final ConvertDataManager getTaskManager() {
        return taskManager;
    }

    public final Settings getSettings() {
        return settings;
    }

    /**
     * Runs through TaskCheckRunnable. While any task is running it re-posts itself 60 s later.
     * Otherwise it submits the next ready task, and when none is ready it stops without
     * rescheduling, leaving the next check to the listener.
     */
    public final void checkNextTask() {
        Log.e("ObviRixService", "Called giveConvertTaskToMeMan()");
        int countRunningTasks = (int) taskManager.countRunningTasks();
        Log.e("ObviRixService", "Running task="+countRunningTasks);
        if (countRunningTasks > 0) {
            scheduleCheck(60*1000); // a task is still running, check again in a minute
            return ;
        }
        else {
            ConvertTask convertTask = ConvertDataManager.getNextReadyTask();
            if (convertTask == null) {
                Log.e("ObviRixService", "All Task is completed  ?");
                return;
            }
            else {
                this.submitTask(convertTask); // submit new task
                return;
            }
        }

    }

    public final CloudConnector getConverter() {
        return converter;
    }

    /**
     * Returns the key even when it is null, only logging a warning, so callers must handle null.
     */
    public final String getApiKey() {
        String apiKey = this.settings.getApiKey();
        if (apiKey == null) {
            Log.w("ObviRixService", "Key man, API KEY is NULL");
        }
        return apiKey;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Log.d("ObviRixService", "Service created");
        super.onCreate();

        taskManager = ConvertDataManager.getInstance(this);
        settings = Settings.getInstance(this);
        converter = CloudConnector.getInstance(this);

        taskManager.addListener(taskListener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending check, so none runs after the service is destroyed.
        taskManager.removeListener(taskListener);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
}
