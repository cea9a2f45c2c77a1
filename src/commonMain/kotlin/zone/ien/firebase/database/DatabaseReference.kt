/*
 * Declares the platform-neutral reference: moving along paths and pushing happen at once, while
 * writes, deletes, multi-path updates and transactions suspend until they finish.
 */
package zone.ien.firebase.database

expect class DatabaseReference {
    val key: String?
    fun child(pathString: String): DatabaseReference
    fun push(): DatabaseReference
    suspend fun setValue(value: Any?)
    suspend fun removeValue()
    suspend fun updateChildren(update: Map<String, Any?>)
    suspend fun runTransaction(handler: (MutableData) -> TransactionResult): TransactionResult
    fun keepSynced(keepSynced: Boolean)
}
