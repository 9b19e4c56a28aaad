/*
 * Plain immutable value of four strings, set once in the constructor and read through public final
 * fields; PopupContentView.setContent takes one per cell.
 */
package com.valnezo.sdk.widget.overlay;

/**
 * Where a popup cell's text leads: the author or item, the request id that names the link, the
 * kind of association and its package.
 */
public class LinkInfo {
    public final String authorId;
    public final String requestId;
    public final String associationType;
    public final String packageId;

    public LinkInfo(String authorId, String requestId, String associationType, String packageId) {
        this.authorId = authorId;
        this.requestId = requestId;
        this.associationType = associationType;
        this.packageId = packageId;
    }
}
