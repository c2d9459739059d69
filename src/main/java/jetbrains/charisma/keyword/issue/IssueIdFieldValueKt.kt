/*
 * Builds one query as the union of an exact-number match and one range per extra digit length,
 * stopping once a range would start above the project's last used issue number.
 */
@file:JvmName("IssueIdFieldValueKt")

package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ge
import kotlinx.dnq.query.lt
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.query

// Issues whose number in project starts with the decimal digits of the given number
fun XdProject.getIssuesByNumberPrefix(number: Long): XdQuery<XdIssue> {
    var result = (this.issues query XdIssue::numberInProject.eq(number))

    val issueCount = this.lastUsedIssueNumber
    var mutilpier = 1L
    do {
        mutilpier *= 10
        // Number 12 with last number 1500 adds [120,130), then [1200,1300); 12000 exceeds 1500 and
        // stops the loop.
        val bound = number * mutilpier
        if (bound > issueCount) break

        result += (this.issues query (XdIssue::numberInProject ge bound and (XdIssue::numberInProject lt bound + mutilpier)))
    } while (true)

    return result
}
