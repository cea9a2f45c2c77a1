/*
 * Android implementation of the shared database reference, built on a Firebase reference and
 * inheriting query behaviour from Query. Navigation calls such as child and push return new
 * wrappers. Writes suspend until the Firebase task finishes. runTransaction turns Firebase's
 * callback-based Transaction.Handler into a cancellable coroutine, mapping TransactionResult to
 * and from Firebase results and rethrowing handler or database failures to the caller.
 */
package zone.ien.firebase.database

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Transaction
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

actual class DatabaseReference internal constructor(
    private val androidReference: com.google.firebase.database.DatabaseReference
) : Query(androidReference) {

    actual val key: String? get() = androidReference.key

    actual fun child(pathString: String): DatabaseReference {
        return DatabaseReference(androidReference.child(pathString))
    }

    actual fun push(): DatabaseReference {
        return DatabaseReference(androidReference.push())
    }

    actual suspend fun setValue(value: Any?) {
        // Suspends until the task returned by the Firebase write completes.
        androidReference.setValue(value).await()
    }

    actual suspend fun removeValue() {
        androidReference.removeValue().await()
    }

    actual suspend fun updateChildren(update: Map<String, Any?>) {
        androidReference.updateChildren(update).await()
    }

    actual suspend fun runTransaction(handler: (MutableData) -> TransactionResult): TransactionResult =
        suspendCancellableCoroutine { continuation ->
            var caughtException: Throwable? = null
            androidReference.runTransaction(object : Transaction.Handler {
                override fun doTransaction(currentData: com.google.firebase.database.MutableData): Transaction.Result {
                    return try {
                        when (handler(MutableData(currentData))) {
                            // Commits currentData, which the handler may have changed through the
                            // MutableData wrapper's setValue.
                            TransactionResult.SUCCESS -> Transaction.success(currentData)
                            TransactionResult.ABORT -> Transaction.abort()
                        }
                    } catch (e: Throwable) {
                        // Aborting here, rather than rethrowing, leaves the failure for onComplete
                        // to report as an exception instead of an ABORT result.
                        caughtException = e
                        Transaction.abort()
                    }
                }

                override fun onComplete(
                    error: DatabaseError?,
                    committed: Boolean,
                    currentData: com.google.firebase.database.DataSnapshot?
                ) {
                    // A cancelled coroutine ignores the late callback rather than resuming.
                    if (!continuation.isActive) return
                    val thrown = caughtException
                    // A handler exception comes first, then a database error; otherwise committed
                    // maps to SUCCESS and not committed to ABORT.
                    when {
                        thrown != null -> continuation.resumeWithException(thrown)
                        error != null -> continuation.resumeWithException(error.toException())
                        else -> continuation.resume(
                            if (committed) TransactionResult.SUCCESS else TransactionResult.ABORT
                        )
                    }
                }
            })
        }

    actual fun keepSynced(keepSynced: Boolean) {
        androidReference.keepSynced(keepSynced)
    }
}
