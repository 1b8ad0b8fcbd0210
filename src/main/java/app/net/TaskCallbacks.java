package app.net;

import app.game2.Rand;
import app.input.ResponseListener;
import app.task.TaskQueue;
import java.util.Random;

public final class TaskCallbacks implements ResponseListener {
    @Override
    public final void handleResponse(TaskQueue.Task task) {
        // Runs the task when the response arrives. Failures are ignored.
        task.execute();
        Random random = Rand.random;
    }

    @Override
    public final void handleFailure() {
        Random random = Rand.random;
    }
}
