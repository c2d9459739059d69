/*
 * Exposes the project, possibly null, that a matcher is tied to.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.core.persistent.issue.XdProject

interface ProjectMatcher {
    val project : XdProject?
}
