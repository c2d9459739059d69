package jetbrains.charisma.persistent.security

import jetbrains.charisma.parser.filter.FilterData
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.youtrack.context.Context
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.query.asIterable
import jetbrains.youtrack.gaprest.db.util.find

/**
 * Each element is re-fetched with find() before the security filter runs, so the filter checks the
 * stored entity rather than the passed-in instance.
 */
private fun <T : DatabaseEntity> Iterable<T>.filterVisible() = map { it.find() as T }
    .filter(defaultSecurityFilter)

/**
 * Returns context with the visible ones of the given projects, or a context with the issues
 * visible to the logged-in user if given projects are null
 */
fun Iterable<Project>?.toProjectsContext(): Context =
    when (this) {
        // With no projects given, the context holds the user's visible issues and no selected
        // projects.
        null -> emptyContext
        else -> Context().apply {
            selectedProjects = filterVisible().map { it.xdEntity }
        }
    }

fun Iterable<Issue>?.toIssuesContext(): Context =
    when (this) {
        null -> emptyContext
        else -> Context().apply {
            selectedIssues = filterVisible().map { it.xdEntity }
        }
    }

/**
 * This is a getter, so every access runs a new query for whoever is logged in at that moment.
 */
private val emptyContext: Context
    get() {
        val filterData = FilterData.create(null, null, xdLoggedInUser)
        return Context().apply {
            selectedIssues = filterData.getIssues(true, false, false).asIterable()
        }
    }
