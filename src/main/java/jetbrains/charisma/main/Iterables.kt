package jetbrains.charisma.main

/** Whether the iterable has no element; only the first is read. */
fun Iterable<*>.isEmpty(): Boolean = if (this is Collection<*>) this.isEmpty() else !iterator().hasNext()

fun Iterable<*>.isNotEmpty(): Boolean = !isEmpty()

val Iterable<*>.isEmpty: Boolean
    @JvmName("isEmptyIterable") get() = isEmpty()

val Iterable<*>.isNotEmpty: Boolean
    @JvmName("isNotEmptyIterable") get() = !isEmpty()

/** The number of elements; all of them are read unless the iterable is a collection. */
fun Iterable<*>.getSize(): Int = if (this is Collection<*>) this.size else count()

val Iterable<*>.size: Int
    @JvmName("sizeOfIterable") get() = getSize()

/** The elements the predicate keeps, tested only as they are read. */
fun <T> Iterable<T>.filterLazy(predicate: (T) -> Boolean): Iterable<T> = Iterable { iterator().asSequence().filter(predicate).iterator() }
