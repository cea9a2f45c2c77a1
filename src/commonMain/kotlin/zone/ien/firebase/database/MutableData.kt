/*
 * Declares the platform-neutral data that a transaction handler reads and replaces at its node.
 */
package zone.ien.firebase.database

expect class MutableData {
    val key: String?
    val value: Any?
    fun setValue(value: Any?)
}
