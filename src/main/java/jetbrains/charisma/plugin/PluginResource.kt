package jetbrains.charisma.plugin

/**
 * A sub-resource that a plug-in adds to the elements of type T of a resource, served at [path]
 * below the element.
 */
interface PluginResource<in T> {
    val path: String

    operator fun invoke(item: T): Any?
}
