/*
 * Exposes one build value of a build bundle as a REST resource. The stored XdBuild entity backs
 * it, and the parent bundle is reached from the many side of BuildBundle.values. The build link
 * and integration come from buildDecorator's metadata for that entity. An update copies the base
 * fields and assembleDate.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.plugin.BuildMeta
import jetbrains.charisma.customfields.plugin.buildDecorator
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory

import kotlin.LazyThreadSafetyMode

@RestPublic
open class BuildBundleElement() : BundleElement() {

    override val xdEntity: XdBuild by entityDelegate()

    /**
     * Resolves the owning bundle as the BuildBundle whose values collection holds this element,
     * through a bidirectional link wrapper.
     */
    override val bundle: BuildBundle? by nullableDelegate {
        BidirFromManyWrapper(BuildBundle::class.java, BuildBundle::values.name,
                LinkMetaData(null, ChildLinkResourceFactory()))
    }

    /**
     * Fetched at most once per instance, on the first read of buildLink or buildIntegration. NONE
     * mode takes no lock, so one instance should not be read from several threads at once.
     */
    private val meta: BuildMeta? by lazy(LazyThreadSafetyMode.NONE) {
        buildDecorator.getBuildLink(xdEntity)
    }

    var assembleDate: Long? by long_nullable()

    @RestInternal
    val buildLink: String? by readOnlyDelegate {
        // Null when the decorator finds no metadata for this build.
        meta?.url
    }

    @RestInternal
    val buildIntegration: String? by readOnlyDelegate {
        meta?.integration
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Base fields are copied first, then assembleDate from the incoming entity.
        apply(that, BuildBundleElement::assembleDate)
    }

}
