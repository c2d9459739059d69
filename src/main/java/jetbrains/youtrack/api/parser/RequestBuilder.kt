package jetbrains.youtrack.api.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

/**
 * Finds the issues of a parsed query; each call returns the builder.
 */
interface RequestBuilder {
    /**
     * The user the query runs for; the logged-in user when not given.
     */
    fun me(me: XdUser): RequestBuilder

    fun sort(): RequestBuilder

    /**
     * Leaves out drafts, deleted issues and the issues the user may not read.
     */
    fun secure(): RequestBuilder

    fun unresolvedOnly(value: Boolean): RequestBuilder

    fun withTimeTrackingOnly(value: Boolean): RequestBuilder

    fun issues(): XdQuery<XdIssue>
}
