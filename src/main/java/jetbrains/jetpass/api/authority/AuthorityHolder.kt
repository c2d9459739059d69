package jetbrains.jetpass.api.authority

import jetbrains.jetpass.api.IdItem
import jetbrains.jetpass.api.security.ProjectRole

/**
 * Who can be granted roles in projects: a user, a group or a service.
 */
interface AuthorityHolder : IdItem {
    val projectRoles: Iterable<ProjectRole>
}
