package jetbrains.youtrack.gaprest.doc.model

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

/**
 * Operations a resource answers: the list, one element by id, creation, update and deletion.
 */
enum class GapOperation {
    GET_ALL, GET, CREATE, UPDATE, DELETE
}

/**
 * Documentation of a resource: its title, description and the operations it documents.
 */
abstract class GapResourceDocRef {
    var doc: (GapDocStringBuilder.() -> Any?)? = null
        private set
    var title: (() -> String)? = null
        private set
    val methods: MutableMap<GapOperation, GapMethodDocRef> = linkedMapOf()

    fun doc(block: GapDocStringBuilder.() -> Any?) {
        doc = block
    }

    fun title(block: () -> String) {
        title = block
    }

    fun getAll(block: GapMethodDocRef.() -> Unit) = method(GapOperation.GET_ALL, block)

    fun get(block: GapMethodDocRef.() -> Unit) = method(GapOperation.GET, block)

    fun create(block: GapMethodDocRef.() -> Unit) = method(GapOperation.CREATE, block)

    fun update(block: GapMethodDocRef.() -> Unit) = method(GapOperation.UPDATE, block)

    fun delete(block: GapMethodDocRef.() -> Unit) = method(GapOperation.DELETE, block)

    private fun method(operation: GapOperation, block: GapMethodDocRef.() -> Unit) {
        methods.getOrPut(operation) { GapMethodDocRef(this, operation) }.apply(block)
    }
}

/**
 * A root resource: [resource] is the class that serves it, [path] its path where the class does not
 * name one in its `@Path`.
 */
class GapRootResourceDocRef(val entity: KClass<*>, val resource: KClass<*>, val path: String? = null) : GapResourceDocRef()

/**
 * A sub-resource at [path] below an element of the entity [parent], serving [type].
 */
class GapPathSubResourceDocRef(val parent: KClass<*>, val path: String, val type: KClass<*>) : GapResourceDocRef()

/**
 * The sub-resource that a property of the entity [parent] opens.
 */
class GapPropertySubResourceDocRef(val parent: KClass<*>, val property: KProperty1<*, *>) : GapResourceDocRef()
