/*
 * Holds the project versions of a custom field as a bundle. On top of the base sort options it
 * offers sorting by release date. It creates versions linked to itself and copies them into a new
 * bundle.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery

@ApiClass
class XdProjectVersionsBundle(entity: Entity) : XdFieldBundle<XdProjectVersion>(entity) {
    companion object : XdNaturalEntityType<XdProjectVersionsBundle>("ProjectVersionsBundle", LegacyStoreContainer)

    /**
     * Release date is added to the sort properties the base class supports, so version bundles can
     * be ordered by it.
     */
    override val supportedSortProperties: Collection<XdBundleSortingProperty>
        get() = super.supportedSortProperties + XdBundleSortingProperty.Companion.RELEASE_DATE

    override val sortedElements: XdQuery<XdProjectVersion>
        get() = sortedChildren.asQuery(XdProjectVersion)

    /**
     * The new version's bundle is set to this bundle.
     */
    override fun createElement(name: String): XdProjectVersion {
        return XdProjectVersion.new {
            this.name = name
            bundle = this@XdProjectVersionsBundle
        }
    }

    override fun createCopy(name: String): XdBundle<XdProjectVersion> {
        return XdProjectVersionsBundle.new {
            this.name = name
            // Each child's createCopy receives the new bundle, and every returned copy is then
            // added explicitly to the new bundle's children.
            children.addAll(this@XdProjectVersionsBundle.children.asIterable().map { it.createCopy(this) })
        }
    }
}
