// Stand-in for Couchbase Lite 2.x (its native library does not load on the JVM): a document store
// kept in memory for the life of the process. Databases opened under the same directory and name
// share their documents, as the files of the real one would.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Database {
    private static final Map<String, Store> STORES = new HashMap<>();

    static final class Store {
        final Map<String, Document> documents = new LinkedHashMap<>();
        long lastSequence;
    }

    private final String name;
    private final String key;
    private Store store;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        if (name == null || name.isEmpty()) {
            throw new CouchbaseLiteException("Invalid database name");
        }
        this.name = name;
        this.key = config.getDirectory() + "/" + name;
        synchronized (STORES) {
            Store existing = STORES.get(key);
            if (existing == null) {
                existing = new Store();
                STORES.put(key, existing);
            }
            this.store = existing;
        }
    }

    public String getName() {
        return name;
    }

    private Store open() {
        if (store == null) {
            throw new IllegalStateException("Database " + name + " is closed");
        }
        return store;
    }

    public long getCount() {
        synchronized (STORES) {
            return open().documents.size();
        }
    }

    public Document getDocument(String id) {
        synchronized (STORES) {
            return open().documents.get(id);
        }
    }

    public void save(MutableDocument document) throws CouchbaseLiteException {
        save(document, ConcurrencyControl.LAST_WRITE_WINS);
    }

    /**
     * Stores a copy of the document. With FAIL_ON_CONFLICT it returns false, and stores nothing,
     * when the document was saved by someone else since this copy was read.
     */
    public boolean save(MutableDocument document, ConcurrencyControl concurrencyControl)
            throws CouchbaseLiteException {
        synchronized (STORES) {
            Store current = open();
            Document stored = current.documents.get(document.getId());
            if (concurrencyControl == ConcurrencyControl.FAIL_ON_CONFLICT && stored != null
                    && stored.getSequence() != document.getSequence()) {
                return false;
            }
            long sequence = ++current.lastSequence;
            Dictionary content = new Dictionary(Values.copyMap(document.content.map, false));
            current.documents.put(document.getId(), new Document(document.getId(), sequence, content));
            document.sequence = sequence;
            return true;
        }
    }

    public void delete(Document document) throws CouchbaseLiteException {
        if (document == null) {
            throw new IllegalArgumentException("document cannot be null");
        }
        synchronized (STORES) {
            if (open().documents.remove(document.getId()) == null) {
                throw new CouchbaseLiteException("Document not found: " + document.getId());
            }
        }
    }

    public void close() {
        store = null;
    }

    /** Deletes the database and every document in it. */
    public void delete() {
        synchronized (STORES) {
            STORES.remove(key);
            store = null;
        }
    }

    List<Document> snapshot() {
        synchronized (STORES) {
            return new ArrayList<>(open().documents.values());
        }
    }
}
