/*
 * Declares a platform-neutral, read-only view of the data at one database path, with nested child
 * lookups.
 */
package zone.ien.firebase.database

expect class DataSnapshot {
    val key: String?
    val value: Any?
    fun child(path: String): DataSnapshot
    fun exists(): Boolean
    fun hasChild(path: String): Boolean
}
