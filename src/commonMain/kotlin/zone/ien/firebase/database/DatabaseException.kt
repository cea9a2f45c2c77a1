/*
 * Declares a platform-neutral runtime exception that carries a message and an optional cause.
 */
package zone.ien.firebase.database

expect class DatabaseException(message: String?, cause: Throwable?) : RuntimeException
