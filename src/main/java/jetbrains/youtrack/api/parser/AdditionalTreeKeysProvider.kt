/*
 * Concatenates the tree keys from every FieldTreeKeyExtender bean for a field. The top-level
 * property fetches the bean through ServiceLocator for code outside Spring injection.
 */
package jetbrains.youtrack.api.parser

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.parser.api.PrefixIterableKey
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The prefix trees that all [FieldTreeKeyExtender]s add for a field.
 */
@Component("additionalTreeKeysProvider")
class AdditionalTreeKeysProvider {
    /**
     * Optional, so with no extender beans the list stays empty and getTreeKeys returns an empty
     * list.
     */
    @Autowired(required = false)
    var extenders: List<FieldTreeKeyExtender> = emptyList()

    /**
     * An extender that returns null adds nothing; keys keep the order of the extenders list.
     */
    fun getTreeKeys(field: IField, ctx: IContext): List<PrefixIterableKey<*>> =
            extenders.flatMap { it.getAdditionalTreeKeys(field, ctx) ?: emptyList() }
}

val additionalTreeKeysProvider: AdditionalTreeKeysProvider
    get() = ServiceLocator.getBean("additionalTreeKeysProvider") as AdditionalTreeKeysProvider
