package jetbrains.charisma.keyword

import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * if resource project scope is not limited query project scope is used.
 * if query project scope is not limited resource project scope is used.
 * otherwise intersection of query project scope and resource project scope is used.
 * resulting scope could be empty
 */

fun defineRequestedProjects(contextProjectsFrom: Set<XdProject>, queryProjects: Set<XdProject>): Set<XdProject> {
    // Example: context {A,B} and query {B,C} give {B}. Context {A} and query {B} give an empty
    // set, not an unrestricted scope.
    return when {
        contextProjectsFrom.isEmpty() -> queryProjects
        queryProjects.isEmpty() -> contextProjectsFrom
        else -> contextProjectsFrom.intersect(queryProjects)
    }
}
