// Stand-in for the Facebook SDK's Sharer: holds the result type of a share.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
