// Stand-in for the Facebook SDK (share): base of the shared contents.
package com.facebook.share.model;

public abstract class ShareContent {
}
