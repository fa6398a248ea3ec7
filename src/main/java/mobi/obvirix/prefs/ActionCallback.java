/*
 * Lets a listener react to task-list changes through one method: onTasksChanged calls convert(),
 * and onTasksCompleted does nothing.
 */
package mobi.obvirix.prefs;

import mobi.obvirix.database.TaskListener;

/**
 * A task listener that answers every change of the task list with convert().
 */
public interface ActionCallback extends TaskListener {

    void convert();

    @Override
    default void onTasksChanged() {
        convert();
    }

    @Override
    default void onTasksCompleted() {
    }
}
