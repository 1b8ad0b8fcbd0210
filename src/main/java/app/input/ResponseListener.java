package app.input;

import app.task.TaskQueue;

/**
 * Told how an HttpRequest ended: the task to run when it answered, or that it failed.
 */
public interface ResponseListener {
  void handleResponse(TaskQueue.Task task);

  void handleFailure();
}
