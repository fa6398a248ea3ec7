/*
 * Contract for one conversion step that ConvertTaskContext starts with the record.
 */
package mobi.obvirix.service.state;

import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.net.CloudConnector;

public interface StateHandler {
    int startConvert(ConvertTaskContext context, CloudConnector client, ConvertTask task);
}
