/*
 * Shared database error type, built as a RuntimeException from message and cause.
 */
package zone.ien.firebase.database

actual class DatabaseException actual constructor(
    message: String?,
    cause: Throwable?
) : RuntimeException(message, cause)
