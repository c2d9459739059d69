package jetbrains.charisma.persistent

import jetbrains.youtrack.gaprest.db.DatabaseEntity

/**
 * Lets through the reported (not draft, not deleted) issues the current user may read.
 */
val reportedIssuesRootFilter: (DatabaseEntity) -> Boolean = { it is Issue && isReportedAndReadable(it) }

/**
 * As a property filter: lets through the values that are reported issues the current user may
 * read, and every value that is no issue.
 */
fun <P> reportedIssuesChildFilter(): (P, Any?) -> Boolean = { _, value -> value !is Issue || isReportedAndReadable(value) }

/**
 * Lets through the drafts of the current user.
 */
val draftFilter: (DatabaseEntity) -> Boolean = { it is Issue && it.xdEntity.draftOwner == xdLoggedInUser && !it.xdEntity.deleted }

private fun isReportedAndReadable(issue: Issue): Boolean = issue.xdEntity.let { !it.isDraft && !it.deleted } && issue.canAccess()
