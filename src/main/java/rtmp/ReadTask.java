/*
 * Periodic task for RtmpSocketConnection. Each tick it hands the socket input and its available
 * byte count to the listener. Once closing is set, it instead cancels itself, closes and clears
 * the socket and streams, and reports onError(null).
 */
package rtmp;

final class ReadTask implements Runnable {

  final RtmpSocketConnection owner;
  
  private final DataListener handler;

  /**
   * Constructor.
   *
   * @param handler
   *          handler
   */
  public ReadTask(RtmpSocketConnection owner, DataListener handler) {
    this.owner = owner;
    this.handler = handler;
    this.handler.onStart();
  }

  @Override
  public void run() {
    if(owner.closing) {
      if (owner.future != null) {
        owner.future.cancel(true);
        owner.future = null;
      }
      RtmpUtils.closeQuietly(owner.socket, owner.input, owner.output);
      owner.input = null;
      owner.output = null;
      owner.socket = null;
      owner.executor = null;
      this.handler.onError(null);
    } else {
      int avaliable = 0;
      try{
        // A failing available() counts as 0 bytes, so the listener is still called.
        avaliable = owner.input.available();
      }catch(Exception e){
      }
      this.handler.onData(owner.input, avaliable);
    }
  }
}
