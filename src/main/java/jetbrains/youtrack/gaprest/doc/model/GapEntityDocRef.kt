/*
 * Holds the documentation of one entity type as the DSL declares it. The text, release, alias and
 * property settings are stored as blocks that run only when a reader invokes them. Each setter
 * keeps the last block it is given.
 */
package jetbrains.youtrack.gaprest.doc.model

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

/**
 * Documentation of an entity type and of those of its properties that the API shows.
 */
class GapEntityDocRef(val type: KClass<*>) {
    val properties: MutableList<GapPropertyDocRef> = mutableListOf()
    var doc: (GapDocStringBuilder.() -> Any?)? = null
        private set
    var since: (() -> ReleasedBuild)? = null
        private set
    var alias: (() -> String)? = null
        private set

    fun doc(block: GapDocStringBuilder.() -> Any?) {
        doc = block
    }

    fun since(block: () -> ReleasedBuild) {
        since = block
    }

    fun alias(block: () -> String) {
        alias = block
    }

    fun property(property: KProperty1<*, *>, block: GapPropertyDocRef.() -> Unit = {}) {
        // Declaring the same property twice fails here, whether it is declared through property or
        // through field.
        if (properties.any { it.property == property }) throw IllegalStateException("Property $property has already been declared.")
        properties.add(GapPropertyDocRef(type, property).apply(block))
    }

    fun field(property: KProperty1<*, *>, block: GapPropertyDocRef.() -> Unit = {}) = property(property, block)
}

/**
 * The release an entity first appeared in.
 */
enum class ReleasedBuild {
    ANCIENT_TIMES
}
