/* Stand-in for Firebase Realtime Database (com.google.firebase.database), which the registries here do not serve: values live in memory. */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

/** Process-wide database; values are kept in memory, keyed by slash-joined path. */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Map<String, Object> values = new HashMap<String, Object>();

    private FirebaseDatabase() {
    }

    /** Returns the one database of this process. */
    public static synchronized FirebaseDatabase getInstance() {
        // Needs no FirebaseApp, unlike Firebase, whose getInstance throws IllegalStateException if
        // the default app is uninitialized.
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Returns the reference to the root of the database. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized void put(String path, Object value) {
        values.put(path, value);
    }

    synchronized Object get(String path) {
        return values.get(path);
    }
}
