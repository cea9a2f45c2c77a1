/*
 * Android implementation of the shared snapshot type: each read forwards to the wrapped Firebase
 * snapshot, and child wraps the child snapshot.
 */
package zone.ien.firebase.database

actual class DataSnapshot internal constructor(
    private val androidSnapshot: com.google.firebase.database.DataSnapshot
) {
    actual val key: String? get() = androidSnapshot.key
    actual val value: Any? get() = androidSnapshot.value

    /**
     * Each call returns a fresh wrapper.
     */
    actual fun child(path: String): DataSnapshot {
        return DataSnapshot(androidSnapshot.child(path))
    }

    actual fun exists(): Boolean = androidSnapshot.exists()

    actual fun hasChild(path: String): Boolean = androidSnapshot.hasChild(path)
}
