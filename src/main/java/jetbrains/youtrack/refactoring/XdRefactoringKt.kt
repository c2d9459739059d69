/*
 * Helpers for bulk refactoring work, plus a wrapper that runs an action with side effects switched
 * off. The three batch loops each read up to batchSize items, call the callback on each one, flush
 * after every batch and log progress, and they stop at the first empty batch. applySilently turns
 * off rule-engine handling for the thread, issue updates and duplicate processing, runs the
 * action, and turns them back on in reverse order.
 */
@file:JvmName("XdRefactoringKt")

package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistent.systemApplyEventMarker
import jetbrains.youtrack.api.application.ruleEngine
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.service.issueDuplicateService
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList

fun <T : XdEntity> XdQuery<out T>.processInBatchesReducingSequence(message: String? = null,
                                                                   batchSize: Int = 100,
                                                                   call: (T) -> Unit) {
    // There is no offset: every pass reads from the head of the query, so the loop moves on only
    // when call makes the handled entities drop out of the query's results.
    var goOn = true
    var processed = 0
    while (goOn) {
        goOn = false
        this.take(batchSize).toList().forEach {
            goOn = true
            call(it)
            processed++
        }
        flush()
        // Logs after each non-empty batch, and once when nothing was processed at all; the first
        // "%d" becomes the running total.
        if (message != null && (goOn || processed == 0)) {
            RefactoringUtil.logger.info(message.replaceFirst("%d", processed.toString()))
        }
    }
}

fun <T : XdEntity> XdQuery<out T>.processInBatches(message: String? = null,
                                                   batchSize: Int = 100,
                                                   call: (T) -> Unit) {
    var goOn = true
    // skip is both the running count and the offset; with 250 matches and batchSize 100, passes
    // read at offsets 0, 100, 200 and 250, and the last pass is empty.
    var skip = 0
    while (goOn) {
        goOn = false
        this.drop(skip).take(batchSize).toList().forEach {
            goOn = true
            skip++
            call(it)
        }
        flush()
        if (message != null && (goOn || skip == 0)) {
            // String.format gets the count as its only argument, so message needs a matching
            // integer specifier.
            RefactoringUtil.logger.info(String.format(message, skip))
        }
    }
}

fun <T> List<T>.processInBatches(message: String? = null,
                                 batchSize: Int = 100,
                                 call: (T) -> Unit) {
    var goOn = true
    var skip = 0
    while (goOn) {
        goOn = false
        // Works on the in-memory list with the same offsets, yet still flushes the store after
        // every batch.
        this.drop(skip).take(batchSize).forEach {
            goOn = true
            skip++
            call(it)
        }
        flush()
        if (message != null && (goOn || skip == 0)) {
            RefactoringUtil.logger.info(String.format(message, skip))
        }
    }
}

inline fun applySilently(action: () -> Unit) {
    try {
        ruleEngine.addIgnoreThread()
        systemApplyEventMarker.add()
        XdIssue.setUpdateEnabled(false)
        issueDuplicateService.isDuplicatesProcessingEnabled = false
        action()
        // The flush is inside try, so it runs only when the action completes without throwing.
        flush()
    } finally {
        issueDuplicateService.isDuplicatesProcessingEnabled = true
        XdIssue.setUpdateEnabled(true)
        systemApplyEventMarker.remove()
        ruleEngine.removeIgnoreThread()
    }
}
