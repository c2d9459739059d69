/*
 * Names where the query language finds owned values. A Spring bean serves as the key for the tree
 * of owned value names and is looked up by name. A type interface lists that tree together with
 * the shared empty-value, open-range and archived-group trees, and makes new owned-field bundles.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.complex.common.BundleTypeProvider
import jetbrains.charisma.customfields.complex.common.parser.archivedGroupValueTreeKey
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.openRangeTreeKey
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterableKey
import org.springframework.stereotype.Component

/**
 * The key of the tree of the names of owned values.
 */
@Component("ownedFieldTreeKey")
class OwnedFieldTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdOwnedField>>

/**
 * Looked up anew on each access; a bean of another type fails the cast.
 */
val ownedFieldTreeKey: OwnedFieldTreeKey
    get() = ServiceLocator.getBean("ownedFieldTreeKey") as OwnedFieldTreeKey

/**
 * The owned field types: values that have an owner, kept in owned-field bundles.
 */
interface OwnedType : BundleTypeProvider<XdOwnedField> {
    /**
     * getKey returns only the third of these, the tree of the type's own values.
     */
    override fun getTreeKeys(): Iterable<PrefixIterableKey<*>> =
            listOf(emptyCustomFieldTreeKey, openRangeTreeKey, ownedFieldTreeKey, archivedGroupValueTreeKey)

    override fun getKey(): OwnedFieldTreeKey = ownedFieldTreeKey

    override fun createBundle(name: String): XdOwnedFieldBundle = XdOwnedFieldBundle.new { this.name = name }
}
