// Stand-in for Firebase Realtime Database (not served here): the value listener and its error.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}

/**
 * Only a message; Firebase's error also carries a code and details.
 */
class DatabaseError(val message: String)
