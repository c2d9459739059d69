/*
 * Describes how build bundles plug into the shared bundle code. It lists the parser tree keys that
 * apply to build fields, names the key that holds build values, and makes a new builds bundle.
 * Implementers get all three as defaults.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.complex.common.BundleTypeProvider
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.openRangeTreeKey
import jetbrains.charisma.customfields.complex.common.parser.archivedGroupValueTreeKey
import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterableKey

interface BuildType : BundleTypeProvider<XdBuild> {

    /**
     * Keys come in this order: empty field, open range, build names, archived group. The build key
     * is fetched from the service locator on each call.
     */
    override fun getTreeKeys(): Iterable<PrefixIterableKey<*>> = listOf<PrefixIterableKey<*>>(
        emptyCustomFieldTreeKey,
        openRangeTreeKey,
        buildTreeKey,
        archivedGroupValueTreeKey
    )

    override fun getKey(): IdentityPrefixCollectionKey<BaseFieldValue<XdBuild>> = buildTreeKey

    /**
     * Only the name is set here; other properties keep the defaults that XdBuildsBundle.new gives
     * them.
     */
    override fun createBundle(name: String): XdBuildsBundle {
        return XdBuildsBundle.new {
            this.name = name
        }
    }
}
