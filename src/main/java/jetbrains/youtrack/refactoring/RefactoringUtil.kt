/*
 * Repeats a caller's unit of work in chunks until it reports zero items, logging progress after
 * each chunk. The unit takes a chunk size and returns how many items it handled. The message is a
 * format string that gets the running count, the items per second and the estimated finish time.
 * doUnit uses chunks of 100 and flushes after each one. doUnitTransactionalNew runs each chunk in
 * its own new transaction with the caller's pack size.
 */
package jetbrains.youtrack.refactoring

import jetbrains.teamsys.dnq.runtime.txn._Txn
import jetbrains.youtrack.core.legacy.flush
import mu.KLogging
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

object RefactoringUtil : KLogging() {

    /**
     * A total of -1 turns off the estimate, so the logged finish time is just the current time.
     */
    fun doUnit(message: String, unit: (Int) -> Int, refactoringName: String) {
        doUnit(message, -1, unit, refactoringName)
    }

    fun doUnitTransactionalNew(message: String, total: Int, unit: (Int) -> Int, refactoringName: String, packSize: Int) {
        var totalProcessed = 0
        while (true) {

            val start = System.currentTimeMillis()

            var unitProcessed = 0
            _Txn.runNew { unitProcessed = unit(packSize) }
            // The loop ends only when a chunk returns 0, so the unit must eventually run out of
            // work.
            if (unitProcessed == 0)
                break

            totalProcessed += unitProcessed

            // Items per millisecond: 100 items in 50 ms gives 2, which is logged as 2000 per
            // second.
            val speedInMs = unitProcessed / (System.currentTimeMillis() - start).toFloat()
            var estimatedFinish = System.currentTimeMillis()
            if (total > 0) {
                val left = total - totalProcessed
                // With total 1000, 200 done and 2 per ms, the estimate is now plus 400 ms.
                estimatedFinish += (left / speedInMs).toLong()
            }
            logger.info(String.format("$refactoringName: $message", totalProcessed, speedInMs * 1000, DateTimeFormat.fullDateTime().print(DateTime(estimatedFinish, DateTimeZone.getDefault()))))
        }
    }

    fun doUnit(message: String, total: Int, unit: (Int) -> Int, refactoringName: String) {
        var totalProcessed = 0
        while (true) {

            val start = System.currentTimeMillis()

            val processed = unit(100)
            if (processed == 0)
                break

            // Writes this chunk's changes before the next chunk runs in the same transaction.
            flush()

            totalProcessed += processed

            val speedInMs = processed / (System.currentTimeMillis() - start).toFloat()
            var estimatedFinish = System.currentTimeMillis()
            if (total > 0) {
                val left = total - totalProcessed
                estimatedFinish = System.currentTimeMillis() + (left / speedInMs).toLong()
            }
            logger.info("$refactoringName: " + String.format(message, totalProcessed, speedInMs * 1000, DateTimeFormat.fullDateTime().print(DateTime(estimatedFinish, DateTimeZone.getDefault()))))
        }
    }
}
