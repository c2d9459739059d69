package jetbrains.youtrack.api.textindex

import java.util.Locale
import jetbrains.youtrack.core.annotations.LocalScoped
import mu.KLogging
import org.springframework.stereotype.Component

/**
 * Texts are searched where they are stored, so there is no separate index to keep up: suspending
 * only marks the state. A query matches every word of the text that begins with one of the query's
 * words, whatever the letter case.
 */
@LocalScoped
@Component("textIndexManager")
class TextIndexManagerImpl : TextIndexManager {
    @Volatile
    override var suspended: Boolean = false
        private set

    override fun suspendIndexing() {
        logger.info { "Text indexing suspended" }
        suspended = true
    }

    override fun resumeIndexing() {
        logger.info { "Text indexing resumed" }
        suspended = false
    }

    override fun getOffsets(text: String, query: String, max: Int): List<IntArray> {
        val terms = WORD.findAll(query).map { it.value.lowercase(Locale.ROOT) }.toSet()
        if (terms.isEmpty()) return emptyList()
        return WORD.findAll(text)
                .takeWhile { it.range.first < max }
                .filter { word -> word.value.lowercase(Locale.ROOT).let { w -> terms.any { w.startsWith(it) } } }
                .map { intArrayOf(it.range.first, it.range.last + 1) }
                .toList()
    }

    companion object : KLogging() {
        private val WORD = Regex("[\\p{L}\\p{N}_]+")
    }
}
