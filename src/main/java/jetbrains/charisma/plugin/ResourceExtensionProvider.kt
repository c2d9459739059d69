package jetbrains.charisma.plugin

import jetbrains.gap.resource.Entity

abstract class ResourceExtensionProvider<R : Entity, T, W : ResourceExtension<in R, out T>> {

    abstract var extensions: Collection<W>

    // Collects the non-null values of all extensions, keyed by extension name
    fun lookup(resource: R): Map<String, T> {
        // The result is an empty map, never null, when no extension yields a value.
        val result = hashMapOf<String, T>()
        extensions.forEach { extension ->
            val target: T? = extension[resource]
            if (target != null) {
                // Extensions that share a name overwrite each other, so the last in iteration
                // order wins.
                result.put(extension.name, target)
            }
        }
        return result
    }
}
