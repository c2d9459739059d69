// Stand-in for the entity database's Kotlin accessors of entity properties.
package jetbrains.xodus.lang

import jetbrains.exodus.entitystore.Entity

operator fun Entity.get(propertyName: String): Comparable<*>? = getProperty(propertyName)
