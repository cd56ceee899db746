// Stand-in for Firebase's Realtime Database: the error of a cancelled read. The in-memory
// tree has no access rules, so it never cancels one.
package com.google.firebase.database;

public abstract class DatabaseError {
    public abstract String getMessage();
}
