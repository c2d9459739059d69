/*
 * Records the elapsed nanoseconds between successive checkpoint calls, keyed by title in insertion
 * order. The first interval starts at construction.
 */
package jetbrains.charisma.maintenance

class Timings {
    private var lastEncounter = System.nanoTime()
    val data: MutableMap<String, Long> = linkedMapOf()

    fun checkpoint(title: String) {
        val now = System.nanoTime()
        // Reusing a title overwrites its interval but keeps its original position.
        data[title] = now - lastEncounter
        lastEncounter = now
    }

    fun getTotal() = data.values.sum()

    companion object {
        fun formatNanos(nanos: Long): String {
            // For example, 1234567 ns gives "1.23" milliseconds.
            return String.format("%.2f", nanos / 1_000_000.0)
        }
    }
}
