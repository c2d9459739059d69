/*
 * Keeps the build values of a custom field as a bundle in the legacy store, and adds sorting by
 * assemble date to the sort options inherited from the parent. Elements are XdBuild entities tied
 * back to this bundle through their bundle link, so lookups and creation filter on, or set, that
 * link together with the name.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

@ApiClass
class XdBuildsBundle(entity: Entity) : XdFieldBundle<XdBuild>(entity) {

    companion object : XdNaturalEntityType<XdBuildsBundle>("BuildsBundle", LegacyStoreContainer)

    override val supportedSortProperties: Collection<XdBundleSortingProperty>
        get() = super.supportedSortProperties + XdBundleSortingProperty.ASSEMBLE_DATE

    override val sortedElements get() = sortedChildren.asQuery(XdBuild)

    /**
     * Searches only this bundle for a build with exactly this name; if none matches, findOrNew
     * creates one and the block sets its name and bundle, so repeated calls with one name yield
     * one build.
     */
    override fun findOrCreateElement(name: String): XdBuild {
        return XdBuild.findOrNew(
            XdBuild.query(
                (XdBuild::bundle eq this) and
                (XdBuild::name eq name)
            )
        ) {
            this.name = name
            bundle = this@XdBuildsBundle
        }
    }

    /**
     * Unlike findOrCreateElement, this creates a new build even when this bundle already holds one
     * with the same name.
     */
    override fun createElement(name: String): XdBuild {
        return XdBuild.new {
            this.name = name
            bundle = this@XdBuildsBundle
        }
    }

    override fun createCopy(name: String): XdBundle<XdBuild> {
        return XdBuildsBundle.new {
            this.name = name
            // copy the children of the source bundle into the new one
            this@XdBuildsBundle.children.asIterable().forEach { it.createCopy(this) }
        }
    }
}
