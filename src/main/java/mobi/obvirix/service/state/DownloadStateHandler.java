/*
 * Download state handler: keeps the context and record, starts a DownloadTask and returns 0 at
 * once; the task reports 9999 or -1 to the context.
 */
package mobi.obvirix.service.state;

import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.net.CloudConnector;

public final class DownloadStateHandler implements StateHandler {
    private ConvertTaskContext task;
    private ConvertTask taskRecord;

    @Override
    public final int startConvert(ConvertTaskContext task, CloudConnector client, ConvertTask taskRecord) {
        this.task = task;
        this.taskRecord = taskRecord;
        new DownloadTask(this, task, client, taskRecord).execute();
        return 0;
    }

}
