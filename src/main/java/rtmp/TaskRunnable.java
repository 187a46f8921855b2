/*
 * Wraps each task that runAsync hands to the executor. An exception thrown by the task is logged
 * at level 2 with the task name instead of escaping to the executor thread.
 */
package rtmp;

class TaskRunnable implements Runnable {
    final NetConnectionImpl connection;
    final Runnable task;
    final String taskName;

    TaskRunnable(NetConnectionImpl connection, Runnable task, String taskName) {
        this.connection = connection;
        this.task = task;
        this.taskName = taskName;
    }

    @Override
    public void run() {
        try {
            this.task.run();
        } catch (Exception e) {
            this.connection.logger.log(2, "Exception during task execution", e, this.taskName);
        }
    }
}
