/*
 * State 5 handler: starts a ConvertPollTask and returns 0 at once; the poll task stores the
 * looked-up process in this handler's package-visible process field.
 */
package mobi.obvirix.service.state;

import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.net.CloudConnector;
import mobi.obvirix.net.model.CreateProcessData;

public final class NewConvertHandler implements StateHandler {
    private ConvertTaskContext task;
    private ConvertTask taskRecord;
    CreateProcessData process;

    @Override
    public final int startConvert(ConvertTaskContext task, CloudConnector client, ConvertTask taskRecord) {
        this.task = task;
        this.taskRecord = taskRecord;
        new ConvertPollTask(this, task, client, taskRecord).execute();
        return 0;
    }

}
