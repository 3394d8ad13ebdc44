// Stand-in for the Facebook SDK's ShareLinkContent: a link share (the app only asks whether one can be shown).
package com.facebook.share.model;

public class ShareLinkContent {
}
