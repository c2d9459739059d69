package jetbrains.youtrack.gaprest.doc.model

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.jvmErasure

/**
 * Documentation of one property of the entity [parent]. The flags say whether the property is part
 * of the entity's identity ([primary]), returned without a `fields` parameter ([default_]),
 * read-only, optional or enabled.
 */
class GapPropertyDocRef(val parent: KClass<*>, val property: KProperty1<*, *>) {
    var subResource: GapPropertySubResourceDocRef? = null
    var doc: (GapDocStringBuilder.() -> Any?)? = null
        private set
    var primary: (() -> Boolean)? = null
        private set
    var default: (() -> Any?)? = null
        private set
    var readOnly: (() -> Boolean)? = null
        private set
    var optional: (() -> Boolean)? = null
        private set
    var enabled: (() -> Boolean)? = null
        private set
    var sampleValue: (() -> Any?)? = null
        private set
    var returnType: (() -> Any)? = null
        private set
    var returnTypes: (() -> List<String>)? = null
        private set
    var allowedValues: (() -> Array<*>)? = null
        private set
    var returnTypeDoc: (GapDocStringBuilder.() -> Any?)? = null
        private set

    fun doc(block: GapDocStringBuilder.() -> Any?) {
        doc = block
    }

    fun primary(block: () -> Boolean) {
        primary = block
    }

    fun default_(block: () -> Any?) {
        default = block
    }

    fun default(block: () -> Any?) {
        default = block
    }

    fun readOnly(block: () -> Boolean) {
        readOnly = block
    }

    fun optional(block: () -> Boolean) {
        optional = block
    }

    fun enabled(block: () -> Boolean) {
        enabled = block
    }

    fun sampleValue(block: () -> Any?) {
        sampleValue = block
    }

    /**
     * The type the API shows instead of the property's own: a type name or a class.
     */
    fun returnType(block: () -> Any) {
        returnType = block
    }

    fun returnTypes(types: List<String>) {
        returnTypes = { types }
    }

    fun returnTypes(block: () -> List<String>) {
        returnTypes = block
    }

    fun allowedValues(block: () -> Array<*>) {
        allowedValues = block
    }

    /**
     * Describes the values of the type the API shows.
     */
    fun returnTypeDoc(block: GapDocStringBuilder.() -> Any?) {
        returnTypeDoc = block
    }

    fun subResource(block: GapPropertySubResourceDocRef.() -> Unit) {
        check(subResource == null) { "Subresource has already been declared." }
        subResource = GapPropertySubResourceDocRef(parent, property).apply(block)
    }
}

/**
 * The class that declares a property (or that an extension property extends).
 */
val KProperty1<*, *>.ownerClass: KClass<*>
    get() = parameters.first().type.jvmErasure
