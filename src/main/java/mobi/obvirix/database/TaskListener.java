package mobi.obvirix.database;

/**
 * Both callbacks carry no data, so a listener must read the tasks itself.
 */
public interface TaskListener {

    /**
     * Called when the task list changes.
     */
    public void onTasksChanged();

    /**
     * Called when tasks are completed.
     */
    public void onTasksCompleted();
}
