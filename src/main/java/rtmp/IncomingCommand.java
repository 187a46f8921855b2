/*
 * Runs one incoming command message on the dispatcher thread and routes it by stream id, then by
 * name. On stream 0, "_result" and "_error" replies are matched to pending invocations and passed
 * to their handlers. "onStatus" goes to the connection's client, and any other name is dispatched
 * to the method invoker with an InvokeResponder, which sends the reply. On any other stream id,
 * the command goes to that stream's callbacks, and unrecognised names are also dispatched to the
 * method invoker.
 */
package rtmp;

import java.util.Map;

class IncomingCommand implements Runnable {
    final NetConnectionImpl connection;
    final int streamId;
    final CommandMessage message;
    final Object payload;

    IncomingCommand(NetConnectionImpl connection, int streamId, CommandMessage message, Object payload) {
        this.connection = connection;
        this.streamId = streamId;
        this.message = message;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (this.streamId == 0) {
            // A name starting with '_' other than _result or _error falls through to the checks
            // below. An empty name makes charAt throw, and TaskRunnable logs that exception.
            if (this.message.name.charAt(0) == '_') {
                if ("_result".equals(this.message.name)) {
                    InvocationEnvelope envelope = this.connection.channels.removeByInvocation(this.message);
                    // An unmatched reply is logged at level 2 only when its invoke id is nonzero.
                    // Calls sent with id 0 register no handler, so their replies never match
                    // anything.
                    if (envelope == null) {
                        if (this.message.invokeId != 0) {
                            this.connection.logger.log(2, "Received _result of unknown invocation", null, this.connection.channels.getLastId(), Integer.valueOf(this.message.invokeId), this.message.commandObject, this.message.arguments);
                        }
                    } else {
                        envelope.handler.onResult(this.message.arguments);
                    }
                    return;
                } else if ("_error".equals(this.message.name)) {
                    InvocationEnvelope envelope2 = this.connection.channels.removeByInvocation(this.message);
                    if (envelope2 == null) {
                        if (this.message.invokeId != 0) {
                            this.connection.logger.log(2, "Received _error of unknown invocation", null, this.connection.channels.getLastId(), Integer.valueOf(this.message.invokeId), this.message.commandObject, this.message.arguments);
                        }
                    } else {
                        // Error replies reach the handler's onStatus, not onResult. For example, a
                        // failed createStream ends up in the stream listener's onNetStatus.
                        envelope2.handler.onStatus(ResultUtils.toMap(this.message.arguments));
                    }
                    return;
                }
            }
            if ("onStatus".equals(this.message.name)) {
                this.connection.client.onNetStatus(ResultUtils.toResultMap(this.message));
                return;
            }
            this.connection.methodInvoker.dispatch(this.payload, this.message.name, new InvokeResponder(this.connection, this.message), ResultUtils.toArgArray(this.message.arguments));
            return;
        }
        // findStream never returns null. An unknown id is logged and replaced by the shared
        // NULL_STREAM placeholder, so the calls below go to the placeholder.
        StreamInfo stream = this.connection.findStream(this.streamId, true, this.message);
        if ("onStatus".equals(this.message.name)) {
            Map<String, Object> resultMap = ResultUtils.toResultMap(this.message);
            // Stored so closeStream can skip a duplicate final status.
            stream.metadata = resultMap;
            stream.callbacks.onNetStatus(resultMap);
        } else if ("onMetaData".equals(this.message.name)) {
            stream.callbacks.onMetaData(ResultUtils.toResultMap(this.message));
        } else if ("onPlayStatus".equals(this.message.name)) {
            stream.callbacks.onPlayStatus(ResultUtils.toResultMap(this.message));
        } else if ("onCuePoint".equals(this.message.name)) {
            stream.callbacks.onCuePoint(ResultUtils.toResultMap(this.message));
        } else if ("@setDataFrame".equals(this.message.name)) {
            // For "@setDataFrame", the command object slot holds the frame name, cast to String,
            // and the arguments are passed as a map.
            stream.callbacks.onCommand((String) this.message.commandObject, ResultUtils.toMap(this.message.arguments));
        } else if (!"closeStream".equals(this.message.name)) {
            stream.callbacks.onCommand(this.message.name, ResultUtils.toResultMap(this.message));
            this.connection.methodInvoker.dispatch(this.payload, this.message.name, new InvokeResponder(this.connection, this.message), ResultUtils.concatArgs(this.message.commandObject, this.message.arguments));
        }
    }
}
