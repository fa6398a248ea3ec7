/*
 * Draws ConvertTask rows for the main screen from a list shared with ObviRix, which refills that
 * list in place and asks for a redraw. Each row shows the input file name on its first line. The
 * second line shows the output format and a status word chosen by statusWord.
 */
package mobi.obvirix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.threegp2wmaconverter.R;

/**
 * Rows of the task list: the input file name, then the output format and a word for the status.
 */
final class TaskAdapter extends BaseAdapter {
    final Activity activity;
    final ArrayList<ConvertTask> tasks;

    TaskAdapter(final Activity activity, final ArrayList<ConvertTask> tasks) {
        this.activity = activity;
        this.tasks = tasks;
    }

    private static int statusWord(final int status) {
        // Codes not listed fall to the waiting word; for example, status 5 shows converting and
        // status 3 shows waiting.
        switch (status) {
            case 2:
                return R.string.status_uploading;
            case 5:
                return R.string.status_converting;
            case 6:
                return R.string.status_converted;
            case 9999:
                return R.string.status_done;
            case -1:
                return R.string.status_error;
            default:
                return R.string.status_waiting;
        }
    }

    @Override
    public final int getCount() {
        return this.tasks.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.tasks.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // Uses the task id rather than the position, so an id stays tied to its task when the list
        // is refilled.
        return this.tasks.get(position).getTaskId();
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reusing convertView is fine because every row has the same two-line layout.
        final View row = convertView != null ? convertView
                : this.activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        final ConvertTask task = this.tasks.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(task.getInputFileName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(task.getOutputFormat() + " - "
                + this.activity.getString(statusWord(task.getStatus())));
        return row;
    }
}
