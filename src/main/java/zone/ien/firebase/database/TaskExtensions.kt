/*
 * Turns a Play services Task into a suspend call: the coroutine resumes with the task's result, is
 * cancelled, or throws the task's exception, depending on how the task completed.
 */
package zone.ien.firebase.database

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal suspend fun <T> Task<T>.await(): T {
    return suspendCancellableCoroutine { continuation ->
        this.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                continuation.resume(task.result)
            } else if (task.isCanceled) {
                continuation.cancel()
            } else {
                // Fallback so a failed task without an exception still resumes the caller with an
                // error.
                val exception = task.exception ?: RuntimeException("Task failed")
                continuation.resumeWithException(exception)
            }
        }
    }
}
