// Stand-in for Couchbase Lite 2.x: document metadata usable in queries (the document id).
package com.couchbase.lite;

public final class Meta {
    private Meta() {
    }

    public static final Expression id = new Expression() {
        @Override
        Object evaluate(Document document) {
            return document.getId();
        }
    };
}
