/*
 * Option to grant this role in the project directly.
 */
package jetbrains.jetpass.dao.access.view

import jetbrains.jetpass.api.security.Project
import jetbrains.jetpass.api.security.Role

class GrantRoleOption(
    val project: Project,
    val role: Role
): AccessGrantOption()
