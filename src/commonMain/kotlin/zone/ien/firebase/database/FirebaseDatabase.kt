package zone.ien.firebase.database

/** The way in: a reference into the default app's database. */
expect object FirebaseDatabase {
    fun getReference(path: String): DatabaseReference
}
