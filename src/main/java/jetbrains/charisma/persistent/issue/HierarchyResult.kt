/*
 * Groups a long-keyed index of hierarchy nodes, the node collection and an entity iterable into
 * one value.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.entitystore.Entity

data class HierarchyResult(
        val index: LongHashMap<HierarchyNode>,
        val nodes: Collection<HierarchyNode>,
        val iterable: Iterable<Entity>)
