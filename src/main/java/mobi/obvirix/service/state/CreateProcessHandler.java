/*
 * State 0 handler: keeps the context and record, starts a CreateProcessTask and returns 0 without
 * waiting; the task reports the next state to the context.
 */
package mobi.obvirix.service.state;

import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.net.CloudConnector;

public final class CreateProcessHandler implements StateHandler {
    private ConvertTaskContext task;
    private ConvertTask taskRecord;

    @Override
    public final int startConvert(ConvertTaskContext task, CloudConnector client, ConvertTask taskRecord) {
        this.task = task;
        this.taskRecord = taskRecord;
        new CreateProcessTask(this, task, client, taskRecord).execute();
        return 0;
    }

}
