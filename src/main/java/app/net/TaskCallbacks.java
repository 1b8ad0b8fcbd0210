package app.net;

import app.game2.Rand;
import com.badlogic.gdx.Net;
import java.util.Random;

public final class TaskCallbacks implements Net.HttpResponseListener {
    @Override
    public final void handleHttpResponse(Net.HttpResponse response) {
        // Reads the response when it arrives. Failures are ignored.
        response.getResultAsString();
        Random random = Rand.random;
    }

    @Override
    public final void failed(Throwable t) {
        Random random = Rand.random;
    }

    @Override
    public final void cancelled() {
    }
}
