/*
 * Named extension that derives an optional value of type T from an entity.
 */
package jetbrains.charisma.plugin

import jetbrains.gap.resource.Entity

interface ResourceExtension<R : Entity, T> {
    val name: String
    operator fun get(resource: R): T?
}
