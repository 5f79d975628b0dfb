/* Stand-in for Firebase Realtime Database (com.google.firebase.database), which the registries here do not serve: a path into the in-memory store. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** A location in the database, such as "users/abc"; the root has the empty path. */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Returns the reference one level below this one. */
    public DatabaseReference child(String name) {
        // Names are joined unchecked here, unlike Firebase, which throws DatabaseException for
        // '.', '#', '$', '[' or ']'.
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    /** Stores value at this path; the returned task has already succeeded. */
    public Task<Void> setValue(Object value) {
        database.put(path, value);
        return Tasks.forResult(null);
    }

    /** Returns what is stored at this path, or null if nothing is. */
    public Object getValue() {
        return database.get(path);
    }
}
