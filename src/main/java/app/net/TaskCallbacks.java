package app.net;

import com.badlogic.gdx.Net;

public final class TaskCallbacks implements Net.HttpResponseListener {
    @Override
    public final void handleHttpResponse(Net.HttpResponse response) {
        // Reads the response when it arrives. Failures are ignored.
        response.getResultAsString();
    }

    @Override
    public final void failed(Throwable t) {
    }

    @Override
    public final void cancelled() {
    }
}
