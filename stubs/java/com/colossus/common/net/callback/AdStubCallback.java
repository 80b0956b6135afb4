// Stand-in for the company library com.colossus.common: the request tasks' result callback.
package com.colossus.common.net.callback;

public interface AdStubCallback {

    void success(Object data);

    void fail(String message);
}
