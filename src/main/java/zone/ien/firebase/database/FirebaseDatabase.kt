/*
 * Android side: wraps a reference taken from the default Firebase instance in this library's
 * DatabaseReference.
 */
package zone.ien.firebase.database

actual object FirebaseDatabase {
    actual fun getReference(path: String): DatabaseReference =
        DatabaseReference(com.google.firebase.database.FirebaseDatabase.getInstance().getReference(path))
}
