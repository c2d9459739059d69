/*
 * Supplies enum-specific behavior to bundle field types. It lists the parser tree keys that apply
 * to enum fields and names the key that identifies enum values. It also creates a new persistent
 * enum bundle.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.complex.common.BundleTypeProvider
import jetbrains.charisma.customfields.complex.common.parser.archivedGroupValueTreeKey
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.openRangeTreeKey
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.youtrack.parser.api.PrefixIterableKey

interface EnumType : BundleTypeProvider<XdEnumField> {
    /**
     * Builds a fresh list on each call. The enum key inside it is looked up from the service
     * locator at that moment.
     */
    override fun getTreeKeys(): Iterable<PrefixIterableKey<*>> = listOf(emptyCustomFieldTreeKey, openRangeTreeKey, enumTreeKey, archivedGroupValueTreeKey)

    override fun getKey(): EnumTreeKey = enumTreeKey

    /**
     * Creates and stores a new bundle with the given name. No check for an existing bundle with
     * that name happens here.
     */
    override fun createBundle(name: String): XdEnumFieldsBundle = XdEnumFieldsBundle.new { this.name = name }
}
