/*
 * Builds a security filter that accepts every parent and value.
 */
package jetbrains.charisma.main

import jetbrains.gap.resource.Entity

fun <ParentType : Entity> noopSecurityFilter(): (ParentType, Any?) -> Boolean = { _, _ -> true }
