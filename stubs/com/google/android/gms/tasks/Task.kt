// Stand-in for Play services' Task, which only Google's Maven repository serves: complete when made.
package com.google.android.gms.tasks

class Task<T>(work: () -> T) {
    private val outcome = runCatching(work)
    val isSuccessful get() = outcome.isSuccess
    val isCanceled get() = false
    val result: T get() = outcome.getOrThrow()
    val exception get() = outcome.exceptionOrNull() as Exception?

    fun addOnCompleteListener(listener: (Task<T>) -> Unit): Task<T> = apply { listener(this) }
}
