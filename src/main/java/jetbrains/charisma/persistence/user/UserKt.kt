/*
 * Passes only User values whose backing entity is accessible for READ_BASIC; nulls and non-Users
 * fail.
 */
package jetbrains.charisma.persistence.user

import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.isAccessible

val userBasicReadFilter: (excluded: Any, user: Any?) -> Boolean =
  { _, user -> (user as? User)?.xdEntity?.let { it.isAccessible(Operation.READ_BASIC) } ?: false }
