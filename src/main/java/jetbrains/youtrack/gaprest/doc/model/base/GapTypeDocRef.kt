package jetbrains.youtrack.gaprest.doc.model.base

import jetbrains.youtrack.gaprest.doc.model.GapOperation
import jetbrains.youtrack.gaprest.doc.model.GapResourceDocRef

/**
 * A type described by name: the class it stands for ([T]), the request contexts it carries ([C])
 * and its fields ([F]).
 */
open class GapTypeDocRef {
    var typeName: String? = null
        private set
    val contexts: MutableList<String> = mutableListOf()
    val fields: MutableMap<String, GapFieldDocRef> = linkedMapOf()

    fun T(name: String) {
        typeName = name
    }

    fun C(name: String) {
        contexts.add(name)
    }

    fun F(name: String, field: GapFieldDocRef) {
        fields[name] = field
    }
}

/**
 * The list that [operation] of [resource] answers with; [T] names the element type.
 */
class GapCollectionTypeDocRef(val resource: GapResourceDocRef, val operation: GapOperation) : GapTypeDocRef()

class GapFieldDocRef(val name: String, val required: Boolean) {
    var type: GapTypePrimitiveDocRef? = null
        private set
    var repeatable: Boolean = false
        private set
    var description: String? = null
        private set

    fun type(type: GapTypePrimitiveDocRef) {
        this.type = type
    }

    fun repeatable(repeatable: Boolean) {
        this.repeatable = repeatable
    }

    fun description(description: String) {
        this.description = description
    }
}

/**
 * A value type given by its Java class ([N]).
 */
class GapTypePrimitiveDocRef {
    var jvmClass: Class<*>? = null
        private set

    fun N(type: Class<*>) {
        jvmClass = type
    }
}
