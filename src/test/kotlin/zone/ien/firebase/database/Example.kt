package zone.ien.firebase.database

import kotlinx.coroutines.runBlocking

/** The README's example: pushes each argument, then prints them in order of value. */
fun main(args: Array<String>) = runBlocking {
    val words = FirebaseDatabase.getReference("words")
    for (word in args) words.push().setValue(word)
    println(words.orderByValue().get().value)
}
