/*
 * Records what a SearchRequest task reports to its RetryListener, so a test can wait on done()
 * until a result, a failure or a retry has arrived.
 */
package com.welvodor.breader;

import com.welvodor.breader.bookstore.request.SearchRequest;

/** Records what a request task hands its listener. */
public class TestCallback implements SearchRequest.RetryListener {

    public Object data;
    public String failure;
    public boolean succeeded;
    public boolean retried;

    @Override
    public void success(Object data) {
        this.data = data;
        succeeded = true;
    }

    @Override
    public void fail(String message) {
        failure = message;
    }

    @Override
    public void retry() {
        retried = true;
    }

    /**
     * A fail call with a null message leaves failure null, so it does not count as done.
     */
    public boolean done() {
        return succeeded || failure != null || retried;
    }
}
