/*
 * Drives the main screen: the login state, a command list built from the command_title array and
 * the conversion task list. The activity binds ObviRixService for as long as it lives. Task
 * changes arrive through taskCallback, which is registered with ConvertDataManager in onCreate and
 * removed in onDestroy. loadTasksList copies the manager's tasks into the list that TaskAdapter
 * reads and posts the redraw to the handler. The results of the login and file browser screens
 * come back through onActivityResult.
 */
package mobi.obvirix;

import de.keyboardsurfer.android.widget.crouton.Style;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.obvirix.b.ProcessInfo;
import mobi.obvirix.billing.PlayBilling;
import mobi.obvirix.d.ConversionType;
import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.prefs.Settings;
import mobi.obvirix.service.ObviRixService;
import mobi.obvirix.threegp2wmaconverter.R;
import mobi.obvirix.util.ViewUtils;

/**
 * Main screen: the login state, the command list and the conversion tasks. It binds the service
 * that runs the tasks.
 */
public final class ObviRix extends Activity {
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_BROWSE = 2;
    /** Command codes, in the order of R.array.command_title. */
    private static final int[] COMMAND_CODES = {0, 2, 7, 8, 9, 10, 11, 12, 13, 14};
    private static final String SUBSCRIPTION = "subscription_monthly";

    /**
     * Read directly by CommandAdapter, which holds this activity.
     */
    final ArrayList<ProcessInfo> menuItems = new ArrayList<ProcessInfo>();
    final Handler handler = new Handler();
    SelectionHelper selectionHelper;
    Settings settings;
    /**
     * Checked for null in onActivityResult before use.
     */
    ObviRixService conversionService;

    private final ServiceConnectionHandler connection = new ServiceConnectionHandler(this);
    private final UiPostCallback taskCallback = new UiPostCallback(this);
    private final ArrayList<ConvertTask> tasks = new ArrayList<ConvertTask>();
    private TaskAdapter taskAdapter;
    private TextView loginText;
    private View loginButton;

    /**
     * The highest postid of the list; a postid that is not a number counts 0.
     */
    static int maxID(final List<ConversionType> list) {
        // Starting at 0 means an empty list gives 0; for example, postids " 12", "7" and "x" give
        // 12.
        int max = 0;
        for (final ConversionType item : list) {
            try {
                // trim lets padded ids parse, so " 12 " counts as 12.
                max = Math.max(max, Integer.parseInt(item.getPostId().trim()));
            } catch (final NumberFormatException e) {
                // not a number: counts 0
            }
        }
        return max;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);
        this.settings = Settings.getInstance(this);
        // Registered before the lists are built and removed again in onDestroy.
        ConvertDataManager.getInstance(this).addListener(this.taskCallback);
        this.selectionHelper = new SelectionHelper(this.settings);

        final String[] titles = this.getResources().getStringArray(R.array.command_title);
        for (int i = 0; i < titles.length; i++) {
            // Each command row pairs a title with the code at the same index.
            this.menuItems.add(new ProcessInfo(titles[i], 0, COMMAND_CODES[i]));
        }
        final ListView commands = (ListView) this.findViewById(R.id.lvCommands);
        commands.setAdapter(new CommandAdapter(this));
        commands.setOnItemClickListener(new CommandItemClickListener(this));

        this.taskAdapter = new TaskAdapter(this, this.tasks);
        ((ListView) this.findViewById(R.id.lvTasks)).setAdapter(this.taskAdapter);
        this.loginText = (TextView) this.findViewById(R.id.txtLogin);
        this.loginButton = this.findViewById(R.id.btnLogin);
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ObviRix.this.startActivityForResult(new Intent(ObviRix.this, LoginActivity.class), REQUEST_LOGIN);
            }
        });

        // BIND_AUTO_CREATE creates the service if it isn't running; the binding is undone in
        // onDestroy.
        this.bindService(new Intent(this, ObviRixService.class), this.connection, Context.BIND_AUTO_CREATE);
        this.updateView();
        if (Settings.getLastVersion() == 0) {
            new ObviRixUpdateTask(this).execute();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Posted rather than run inline, so the refresh runs after onResume has returned.
        this.handler.post(new RefreshRunnable(this));
    }

    @Override
    protected final void onDestroy() {
        ConvertDataManager.getInstance(this).removeListener(this.taskCallback);
        this.unbindService(this.connection);
        super.onDestroy();
    }

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login fetches the key; a cancelled login changes nothing.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            new FetchApiKeyTask(this).execute();
        } else if (requestCode == REQUEST_BROWSE && this.conversionService != null) {
            this.conversionService.checkNextTask();
        }
    }

    final void showAbout() {
        String version;
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // A version that can't be read leaves the message without one instead of failing.
            version = "";
        }
        new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setMessage(this.getString(R.string.msg_version, version))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    final void refresh() {
        new ShinosukeUpdateTask(this).execute();
    }

    final void addNewPreset() {
        this.startActivityForResult(new Intent(this, FileBrowserActivity.class), REQUEST_BROWSE);
    }

    final void subscribe() {
        if (PlayBilling.purchase(SUBSCRIPTION)) {
            ViewUtils.showDialogRes(this, R.string.msg_subscribe_done, Style.CONFIRM);
        } else {
            ViewUtils.showDialogRes(this, R.string.msg_subscribe_failed, Style.ALERT);
        }
    }

    final void restorePurchases() {
        if (PlayBilling.getOwnedSubscriptions().isEmpty()) {
            ViewUtils.showDialogRes(this, R.string.msg_restore_none, Style.ALERT);
        } else {
            ViewUtils.showDialogRes(this, R.string.msg_restore_done, Style.CONFIRM);
        }
    }

    final void showPrivacyTerms() {
        this.startActivity(new Intent(this, TermPrivacyActivity.class));
    }

    final void showEula() {
        this.startActivity(new Intent(this, EULAActivity.class));
    }

    /** Forgets the API key, level, cookie and login state. */
    final void logout() {
        // All three are cleared before updateLoginState runs, so it reads an empty key and shows
        // the login button again.
        this.settings.saveUser(null);
        Settings.setCookie(null);
        this.settings.setStatus(0);
        this.updateLoginState();
    }

    final void updateLoginState() {
        final String apiKey = this.settings.getApiKey();
        // A null or empty key counts as logged out.
        final boolean loggedIn = apiKey != null && apiKey.length() > 0;
        this.loginText.setText(loggedIn ? R.string.msg_logged_in : R.string.msg_logged_out);
        this.loginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }

    final void loadTasksList() {
        final ArrayList<ConvertTask> list = ConvertDataManager.getConvertTasks();
        // Refilled in place because TaskAdapter holds this same list; a null result leaves it
        // empty.
        this.tasks.clear();
        if (list != null) {
            this.tasks.addAll(list);
        }
        // The redraw goes through the main-thread handler, so notifyDataSetChanged runs on the UI
        // thread even when this is called from another thread.
        this.handler.post(new NotifyRunnable(this));
    }

    final void notifyDataChanged() {
        this.taskAdapter.notifyDataSetChanged();
    }

    final void updateView() {
        this.updateLoginState();
        this.handler.post(new ReloadListRunnable(this));
    }

    final void refreshTaskStatus() {
        this.loadTasksList();
    }

    /** The commands; the Wi-Fi only and Auto download rows carry a check. */
    private static final class CommandAdapter extends BaseAdapter {
        private final ObviRix activity;

        CommandAdapter(final ObviRix activity) {
            this.activity = activity;
        }

        @Override
        public final int getCount() {
            return this.activity.menuItems.size();
        }

        @Override
        public final Object getItem(final int position) {
            return this.activity.menuItems.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            // convertView is not reused, since a recycled row whose check mark was removed could
            // come back as a check row.
            final CheckedTextView row = (CheckedTextView) this.activity.getLayoutInflater()
                    .inflate(android.R.layout.simple_list_item_checked, parent, false);
            final ProcessInfo item = this.activity.menuItems.get(position);
            row.setText(item.getProcessId());
            // The code is stored as the tag so that SelectionHelper can tell the rows apart when
            // one is tapped.
            row.setTag(item.getMaxTime());
            // Codes 7 and 8 show the saved setting; every other row gets no check mark.
            if (item.getMaxTime() == 7) {
                row.setChecked(this.activity.settings.isWifiOnly());
            } else if (item.getMaxTime() == 8) {
                row.setChecked(Settings.isAutoDownloadEnabled());
            } else {
                row.setCheckMarkDrawable(null);
            }
            return row;
        }
    }
}
