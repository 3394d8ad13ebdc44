// Stand-in for the Facebook SDK's GraphResponse: a graph answer; the stand-in's answers carry no error.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }

    public Object getError() {
        return null;
    }
}
