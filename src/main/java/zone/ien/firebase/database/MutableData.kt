/*
 * Gives the shared transaction handler the node Firebase is changing: value reads the Android data
 * and setValue writes back to it.
 */
package zone.ien.firebase.database

actual class MutableData internal constructor(
    private val androidData: com.google.firebase.database.MutableData
) {
    actual val key: String? get() = androidData.key
    actual val value: Any? get() = androidData.value

    actual fun setValue(value: Any?) {
        androidData.value = value
    }
}
