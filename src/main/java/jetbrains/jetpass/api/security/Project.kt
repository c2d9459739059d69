/*
 * A project, found by id, in which roles get granted.
 */
package jetbrains.jetpass.api.security

import jetbrains.jetpass.api.IdItem

interface Project : IdItem {
    val name: String?
}
