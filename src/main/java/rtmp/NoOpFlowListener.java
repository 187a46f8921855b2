/*
 * Ignores both callbacks; FlowControlImpl falls back to it whenever no listener is set.
 */
package rtmp;

class NoOpFlowListener implements FlowListener {

    @Override
    public void onAckInbound(boolean pri, long value) {

    }

    @Override
    public void onAckOutbound(boolean pri, long value) {

    }
}
