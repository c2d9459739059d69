package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.PrefixIterableKey

/**
 * A field type whose values are taken from bundles of values of type [F]: it makes its bundles,
 * and names the prefix trees the query language finds its values in.
 */
interface BundleTypeProvider<F : XdField> {
    /** The trees of the words that stand for the type's values. */
    fun getTreeKeys(): Iterable<PrefixIterableKey<*>>

    /** The tree of the type's own values. */
    fun getKey(): PrefixIterableKey<out BaseFieldValue<out F>>

    /** A new empty bundle of the name. */
    fun createBundle(name: String): XdFieldBundle<F>
}
