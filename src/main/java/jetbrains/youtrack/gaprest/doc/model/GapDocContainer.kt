package jetbrains.youtrack.gaprest.doc.model

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

/**
 * One unit of REST documentation: the entities, root resources and sub-resources it describes.
 * Every concrete subclass with a constructor without arguments is picked up by the generator.
 */
open class GapDocContainer(body: GapDocContainer.() -> Unit) {
    val entities: MutableList<GapEntityDocRef> = mutableListOf()
    val resources: MutableList<GapRootResourceDocRef> = mutableListOf()
    val subResources: MutableList<GapPathSubResourceDocRef> = mutableListOf()
    val propertySubResources: MutableList<GapPropertySubResourceDocRef> = mutableListOf()

    init {
        body()
    }

    /**
     * Reads a sample file that lies next to the container class.
     */
    fun readFile(name: String): String =
            (javaClass.getResourceAsStream(name) ?: error("Sample file $name is missing next to ${javaClass.name}"))
                    .use { it.reader(Charsets.UTF_8).readText() }

    fun entity(entityClass: KClass<*>, block: GapEntityDocRef.() -> Unit = {}) {
        entities.add(GapEntityDocRef(entityClass).apply(block))
    }

    inline fun <reified T : Any> entity(noinline block: GapEntityDocRef.() -> Unit = {}) = entity(T::class, block)

    inline fun <reified T : Any> type(noinline block: GapEntityDocRef.() -> Unit = {}) = entity(T::class, block)

    fun resource(entity: KClass<*>, resource: KClass<*>, block: GapRootResourceDocRef.() -> Unit) {
        resources.add(GapRootResourceDocRef(entity, resource).apply(block))
    }

    inline fun <reified E : Any, reified R : Any> resource(path: String, noinline block: GapRootResourceDocRef.() -> Unit) {
        resources.add(GapRootResourceDocRef(E::class, R::class, path).apply(block))
    }

    /**
     * Documents the sub-resource of a property of an entity that another container may describe.
     */
    fun subResource(property: KProperty1<*, *>, block: GapPropertySubResourceDocRef.() -> Unit) {
        propertySubResources.add(GapPropertySubResourceDocRef(property.ownerClass, property).apply(block))
    }
}

/**
 * A doc container declared with the same DSL.
 */
abstract class GapRestDoc(body: GapDocContainer.() -> Unit) : GapDocContainer(body)
