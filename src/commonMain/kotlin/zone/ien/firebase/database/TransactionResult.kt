/*
 * Two-valued outcome type, SUCCESS or ABORT, for transactions.
 */
package zone.ien.firebase.database

enum class TransactionResult {
    SUCCESS,
    ABORT
}
