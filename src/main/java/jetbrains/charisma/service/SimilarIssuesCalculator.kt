package jetbrains.charisma.service

import jetbrains.charisma.persistent.permissions
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.security.issueSecurityService
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryOf
import kotlinx.dnq.query.take

/**
 * Finds the issues whose texts look like an issue's, by the words they share with its summary
 * and description. Words in the other issue's summary weigh twice as much as words in its
 * description.
 */
object SimilarIssuesCalculator {

    /** The most issues a search gives. */
    const val MAX_SIMILAR = 10

    /** The most words of an issue a search looks for. */
    const val MAX_WORDS = 12

    /** The most candidates a search scores. */
    const val MAX_CANDIDATES = 500

    private const val MIN_WORD_LENGTH = 3

    private val separator = Regex("[^\\p{L}\\p{N}]+")

    private val stopWords = setOf(
            "the", "and", "for", "are", "but", "not", "you", "all", "any", "can", "had", "her", "was",
            "one", "our", "out", "has", "him", "his", "how", "its", "may", "new", "now", "see", "way",
            "who", "did", "get", "let", "say", "she", "too", "use", "that", "with", "have", "this",
            "will", "your", "from", "they", "been", "were", "when", "what", "which", "there", "their",
            "would", "could", "should", "into", "than", "then", "them", "these", "those", "does",
            "after", "before", "while", "where", "about", "also", "only", "some", "such", "very")

    /**
     * The issues [user] can read that share words with [issue], most alike first; drafts and
     * deleted issues never count. [issue] itself is given only with [includeSelf].
     */
    fun findSimilar(issue: XdIssue, user: XdUser, includeSelf: Boolean): XdQuery<XdIssue> {
        val words = significantWords(issue.summary, issue.description)
        if (words.isEmpty()) {
            return if (includeSelf) XdIssue.queryOf(issue) else XdIssue.emptyQuery()
        }
        val node = words.map { (XdIssue::summary contains it) or (XdIssue::description contains it) }
                .reduce { acc, n -> acc or n }
        var candidates = permissions.excludeDraftsAndDeleted(XdIssue.query(node))
        if (!includeSelf) {
            candidates = candidates.exclude(issue)
        }
        val readable = issueSecurityService.filterAccessible(candidates, user = user)
        val ranked = readable.take(MAX_CANDIDATES).asSequence()
                .map { it to score(words, it) }
                .filter { it.second > 0 }
                .sortedByDescending { it.second }
                .take(MAX_SIMILAR)
                .map { it.first }
                .toList()
        val result = if (includeSelf) listOf(issue) + ranked.filter { it != issue } else ranked
        return XdIssue.queryOf(*result.toTypedArray())
    }

    /**
     * The distinct words of [texts] worth searching for, lower-cased, longest first, at most
     * [MAX_WORDS].
     */
    fun significantWords(vararg texts: String?): List<String> =
            texts.asSequence()
                    .filterNotNull()
                    .flatMap { it.lowercase().split(separator).asSequence() }
                    .filter { it.length >= MIN_WORD_LENGTH && it !in stopWords && !it.all(Char::isDigit) }
                    .distinct()
                    .sortedByDescending { it.length }
                    .take(MAX_WORDS)
                    .toList()

    private fun score(words: List<String>, candidate: XdIssue): Int {
        val summary = candidate.summary?.lowercase() ?: ""
        val description = candidate.description?.lowercase() ?: ""
        return words.sumOf { word ->
            (if (summary.contains(word)) 2 else 0) + (if (description.contains(word)) 1 else 0)
        }
    }
}
