/*
 * Stand-in for the Facebook SDK's GraphRequestBatch: its requests are answered together, each
 * callback called on the main looper.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {
    private final List<GraphRequest> requests = new ArrayList<>();

    public boolean add(GraphRequest request) {
        return requests.add(request);
    }

    public void executeAsync() {
        List<GraphRequest> sent = new ArrayList<>(requests);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GraphRequest request : sent) {
                request.complete();
            }
        });
    }
}
