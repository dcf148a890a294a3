/*
 * DELETE request built on the entity-enclosing base, so request can attach a body or form
 * parameters to DELETE just as it does for POST and PUT.
 */
package com.bridarix.net;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class MyHttpDelete extends HttpEntityEnclosingRequestBase {
    public final static String METHOD_NAME = "DELETE";

    public String getMethod() {
        return METHOD_NAME;
    }

    public MyHttpDelete(final String url) {
        super();
        setURI(URI.create(url));
    }

    public MyHttpDelete(final URI uri) {
        super();
        setURI(uri);
    }

    public MyHttpDelete() {
        super();
    }
}
