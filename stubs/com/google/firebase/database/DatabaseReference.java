// Stand-in for Firebase's Realtime Database: a path in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DatabaseReference {
    private final JsonObject root;
    private final String path;

    DatabaseReference(JsonObject root, String path) {
        this.root = root;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(root, path + "/" + name);
    }

    /** Stores the value's JSON here, making the parents on the way; null removes what stands here. */
    public void setValue(Object value) {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/+");
        JsonObject parent = root;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(parent.get(parts[i]) instanceof JsonObject)) parent.add(parts[i], new JsonObject());
            parent = parent.getAsJsonObject(parts[i]);
        }
        if (value == null) parent.remove(parts[parts.length - 1]);
        else parent.add(parts[parts.length - 1], new Gson().toJsonTree(value));
    }

    /** Hands the listener, at once, a snapshot of what stands here. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        JsonElement node = root;
        for (String part : path.replaceAll("^/+|/+$", "").split("/+")) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(part) : null;
        }
        listener.onDataChange(new DataSnapshot(node == null ? null : node.deepCopy()));
    }
}
