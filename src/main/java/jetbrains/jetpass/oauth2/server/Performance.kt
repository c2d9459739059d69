package jetbrains.jetpass.oauth2.server

import java.util.concurrent.TimeUnit

/**
 * Runs [body] and tells [log] how long "[message]" took, in [unit].
 */
fun <T> measurePerformance(message: String, log: (String) -> Unit, unit: TimeUnit, body: () -> T): T {
    val start = System.nanoTime()
    try {
        return body()
    } finally {
        log("$message took ${unit.convert(System.nanoTime() - start, TimeUnit.NANOSECONDS)} ${unit.name.lowercase()}")
    }
}
