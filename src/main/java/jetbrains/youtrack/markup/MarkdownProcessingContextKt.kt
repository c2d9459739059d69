/*
 * Runs a lambda in the processing context bean, with every flag defaulting to false and issue to
 * null.
 */
package jetbrains.youtrack.markup

import jetbrains.youtrack.core.persistent.issue.XdIssue

fun <T> markdownContext(
    issue: XdIssue? = null,
    absoluteUrls: Boolean = false,
    noCSS: Boolean = false,
    expandStacktraces: Boolean = false,
    lambda: () -> T
) = markdownProcessingContext.execute(
    issue,
    absoluteUrls,
    noCSS,
    expandStacktraces,
    lambda
)
