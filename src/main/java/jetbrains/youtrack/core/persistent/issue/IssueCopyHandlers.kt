package jetbrains.youtrack.core.persistent.issue

/**
 * Carries over to a copy of an issue what belongs to the original.
 */
interface IssueCopyHandlers {
    fun handle(from: XdIssue, to: XdIssue)
}
