/*
 * Exercises the wrapper through FirebaseDatabase.getReference, with each test on its own top-level
 * path; suspending calls run inside runBlocking, so each assertion follows a completed write.
 */
package zone.ien.firebase.database

import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlin.test.*

class DatabaseTest {
    private fun at(path: String) = FirebaseDatabase.getReference(path)

    @Test
    fun referencesMoveAroundThePaths() {
        assertNull(at("").key)
        val list = at("refs").child("a/list")
        assertEquals("list", list.key)
        val keys = List(3) { list.push().key!! }
        // This holds only if the three pushed keys differ and already ascend, so each later push
        // sorts after the earlier ones.
        assertEquals(keys.sorted(), keys.distinct())
    }

    @Test
    fun writesAndReadsBack() = runBlocking {
        val user = mapOf("name" to "Ada", "tags" to mapOf("0" to "x"))
        at("write/user").setValue(user)
        val snapshot = at("write/user").get()
        assertEquals("user", snapshot.key)
        assertEquals(user, snapshot.value)
        assertEquals("x", snapshot.child("tags/0").value)
        assertTrue(snapshot.hasChild("name"))
        // A missing child still gives a snapshot, one that reports that it does not exist.
        assertFalse(snapshot.child("email").exists())
    }

    @Test
    fun updatesSeveralPathsAtOnce() = runBlocking {
        val root = at("update")
        root.setValue(mapOf("a" to 1, "b" to mapOf("c" to 2, "d" to 3)))
        // The null under b/c deletes only c, so {a:1, b:{c:2, d:3}} becomes {a:10, b:{d:3},
        // e:true}, with whole numbers read back as Long.
        root.updateChildren(mapOf("a" to 10, "b/c" to null, "e" to true))
        assertEquals(mapOf("a" to 10L, "b" to mapOf("d" to 3L), "e" to true), root.get().value)
    }

    @Test
    fun removesTheValue() = runBlocking {
        val node = at("remove")
        node.setValue("x")
        node.removeValue()
        assertFalse(node.get().exists())
    }

    @Test
    fun transactionsCommitOnlyOnSuccess() = runBlocking {
        val counter = at("transaction")
        counter.setValue(1)
        val add = { data: MutableData -> data.setValue(data.value as Long + 1); TransactionResult.SUCCESS }
        // From 1 the committed run stores 2; the aborted and throwing runs both leave 2, and the
        // thrown exception reaches the caller with its message.
        assertEquals(TransactionResult.SUCCESS, counter.runTransaction(add))
        assertEquals(TransactionResult.ABORT, counter.runTransaction { add(it); TransactionResult.ABORT })
        assertEquals("no", assertFailsWith<IllegalStateException> { counter.runTransaction { add(it); error("no") } }.message)
        assertEquals(2L, counter.get().value)
    }

    @Test
    fun snapshotsFollowEachChange() = runBlocking {
        val score = at("live")
        score.setValue(1)
        // Each emitted value writes the next one, so the flow sees 1, 2, 3 and the last write
        // leaves 4.
        val values = score.snapshots().take(3).map { (it.value as Long).also { v -> score.setValue(v + 1) } }.toList()
        assertEquals(listOf(1L, 2L, 3L), values)
        assertEquals(4L, score.get().value)
    }

    @Test
    fun queriesOrderFilterAndLimit() = runBlocking {
        val people = at("query/people")
        people.setValue(mapOf("ann" to mapOf("age" to 30, "city" to "Oslo"), "bob" to mapOf("age" to 25, "city" to "Rome"),
            "cid" to mapOf("age" to 41, "city" to "Oslo")))
        suspend fun keys(query: Query) = (query.get().value as Map<*, *>).keys.toList()
        // The ages are bob 25, ann 30 and cid 41, so the first two by age are bob and then ann.
        assertEquals(listOf("bob", "ann"), keys(people.orderByChild("age").limitToFirst(2)))
        assertEquals(listOf("cid"), keys(people.orderByKey().limitToLast(1)))
        assertEquals(listOf("ann", "cid"), keys(people.orderByChild("city").equalTo("Oslo")))
        // The numeric filter takes a Double, and 41.0 matches the stored 41.
        assertEquals(listOf("cid"), keys(people.orderByChild("age").equalTo(41.0)))
        at("query/flags").setValue(mapOf("x" to true, "y" to false, "z" to true))
        assertEquals(listOf("x", "z"), keys(at("query/flags").orderByValue().equalTo(true)))
    }

    @Test
    fun aValueThatCannotBeStoredFailsTheWrite() = runBlocking {
        val node = at("failed")
        node.setValue("kept")
        // The map mixes a storable entry with an Any(), so the whole write fails and not even ok
        // replaces kept.
        assertFailsWith<RuntimeException> { node.setValue(mapOf("ok" to 1, "bad" to Any())) }
        assertEquals("kept", node.get().value)
    }
}
