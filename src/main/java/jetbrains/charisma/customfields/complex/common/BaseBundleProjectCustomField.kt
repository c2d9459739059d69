package jetbrains.charisma.customfields.complex.common

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.pojo.FieldException
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntities
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.LinksDelegate
import jetbrains.youtrack.gaprest.db.util.find
import kotlinx.dnq.toXd

/**
 * A project field whose values are elements ([E], of [elementType]) of a bundle of [type].
 */
@RestPublic
abstract class BaseBundleProjectCustomField<B : BaseBundle<E>, E : BundleElement> : BundleProjectCustomField<B, E>() {
    abstract override val xdEntity: XdBundleProjectCustomField

    @get:JsonIgnore
    abstract val type: Class<B>

    @get:JsonIgnore
    abstract val elementType: Class<E>

    override var bundle: B? by directed(this, type)
            .resource(projectFieldBundleSubResource)
            .filter(noopSecurityFilter())

    override var defaultValues: Collection<E> by delegate {
        LinksDelegate<BaseBundleProjectCustomField<B, E>, E> { source, name -> LinkDatabaseEntities(source, name, elementType) }
    }

    /**
     * Moves the field to [bundle] (its values move to the elements of the same names there); a
     * field that can't be empty needs one of its default values in the new bundle.
     */
    override fun updateBundle(bundle: Bundle) {
        val newBundle: XdFieldBundle<*> = bundle.find().entity.toXd()
        if (newBundle.entity == xdEntity.entity.getLink("bundle")) return
        if (!xdEntity.canMoveToBundle(newBundle)) {
            throw FieldException("bundle", javaClass, "cannot-move-to-selected-bundle", Localization.cantMoveToBundle())
        }
        xdEntity.moveToBundleUpdateIssuesSync(newBundle)
        flush()
    }
}
