/*
 * Returns the outcome of a locally dispatched method call to the peer. The result is sent as a
 * "_result" or "_error" reply on stream 0 under the call's invoke id.
 */
package rtmp;

import com.stream.client.dispatch.ResultCallback;
import java.util.Arrays;

final class InvokeResponder implements ResultCallback {
    final NetConnectionImpl connection;
    private final CommandMessage message;

    public InvokeResponder(NetConnectionImpl connection, CommandMessage message) {
        this.connection = connection;
        this.message = message;
    }

    @Override
    public void onError(Exception error) {
        this.connection.logger.log(2, "Method invocation failure", error, this.message.name, Arrays.toString(ResultUtils.concatArgs(this.message.commandObject, this.message.arguments)));
        // With invoke id 0 the failure is only logged. Otherwise the peer always receives
        // "NetConnection.Call.Failed" with "Not found", whatever the exception was.
        if (this.message.invokeId != 0) {
            this.connection.invokeRemote(this.message.invokeId, 0, 0, "_error", null, ResponseMaps.buildErrorMap("NetConnection.Call.Failed", "Not found"), null);
        }
    }

    @Override
    public void onSuccess(Object res) {
        if (this.message.invokeId != 0) {
            this.connection.invokeRemote(this.message.invokeId, 0, 0, "_result", null, res, null);
        }
    }
}
