/*
 * Wraps an Android Realtime Database query so callers can read it once by suspending, or watch it
 * as a Flow of wrapped snapshots. Each ordering, limit or equality call wraps the new query the
 * Android call returns, so chains leave the receiver unchanged.
 */
package zone.ien.firebase.database

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import com.google.firebase.database.DataSnapshot as AndroidDataSnapshot

open class Query internal constructor(private val androidQuery: com.google.firebase.database.Query) {

    suspend fun get(): DataSnapshot {
        // Suspends on the Android get() task through the internal await extension, then wraps the
        // snapshot.
        return DataSnapshot(androidQuery.get().await())
    }

    fun snapshots(): Flow<DataSnapshot> = callbackFlow {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: AndroidDataSnapshot) {
                // trySend never suspends; if the flow's buffer is full, this snapshot is dropped
                // rather than blocking the listener callback.
                trySend(DataSnapshot(snapshot))
            }

            override fun onCancelled(error: DatabaseError) {
                // Closing with the exception makes collection of the flow fail with that error.
                close(error.toException())
            }
        }
        androidQuery.addValueEventListener(listener)
        // Holds the flow open until the collector cancels or close runs, then detaches the
        // listener so updates stop.
        awaitClose { androidQuery.removeEventListener(listener) }
    }

    fun orderByChild(path: String): Query = Query(androidQuery.orderByChild(path))
    fun orderByKey(): Query = Query(androidQuery.orderByKey())
    fun orderByValue(): Query = Query(androidQuery.orderByValue())
    fun limitToFirst(limit: Int): Query = Query(androidQuery.limitToFirst(limit))
    fun limitToLast(limit: Int): Query = Query(androidQuery.limitToLast(limit))
    
    fun equalTo(value: String): Query = Query(androidQuery.equalTo(value))
    fun equalTo(value: Double): Query = Query(androidQuery.equalTo(value))
    fun equalTo(value: Boolean): Query = Query(androidQuery.equalTo(value))
}
