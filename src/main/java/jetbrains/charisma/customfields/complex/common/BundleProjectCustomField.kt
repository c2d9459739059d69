package jetbrains.charisma.customfields.complex.common

import javax.ws.rs.BadRequestException
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusEntityFinder
import jetbrains.youtrack.gaprest.db.util.find
import kotlin.reflect.KMutableProperty1

/**
 * A project field whose values come from a [bundle]; a new issue gets its [defaultValues].
 */
@RestPublic
abstract class BundleProjectCustomField<B : Bundle, E : DatabaseEntity> : ProjectCustomField() {
    abstract var bundle: B?

    abstract var defaultValues: Collection<E>

    /**
     * Makes the field take its values from [bundle] (a stored one, or one a request names).
     */
    open fun updateBundle(bundle: Bundle) {
        @Suppress("UNCHECKED_CAST")
        this.bundle = bundle.find() as B
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        @Suppress("UNCHECKED_CAST")
        that as BundleProjectCustomField<B, E>
        if (that.provides(BundleProjectCustomField<*, *>::bundle)) {
            updateBundle(that.bundle ?: throw BadRequestException("A project field needs a bundle"))
        }
        applyCollection(this, that, BundleProjectCustomField<B, E>::defaultValues) { it.defaultValues.map { value -> value.find() } }
    }

    companion object {
        /**
         * Serves the bundle of a project field: POST moves the field to the bundle the body names.
         */
        val projectFieldBundleSubResource: ResourceFactory<BundleProjectCustomField<*, *>, Bundle?> = ProjectFieldBundleResourceFactory()
    }
}

/**
 * Serves the bundle of a project field: GET gives it, POST moves the field to another bundle.
 */
class ProjectFieldBundleResourceFactory : ResourceFactory<BundleProjectCustomField<*, *>, Bundle?> {
    override fun getSubResourceForEntity(parent: BundleProjectCustomField<*, *>,
                                         property: KMutableProperty1<BundleProjectCustomField<*, *>, Bundle?>,
                                         meta: MetaData<BundleProjectCustomField<*, *>, Bundle?>): Any =
            object : ChildLink<BundleProjectCustomField<*, *>, Bundle>(parent, property, meta),
                    DelegateBasedSubResourceGetter<Bundle>, XodusEntityFinder<BundleProjectCustomField<*, *>, Bundle> {
                override fun doFind(value: Bundle): Bundle? = super<XodusEntityFinder>.doFind(value)

                override fun doSet(value: Bundle?): Bundle? {
                    parent.updateBundle(doFind(value ?: throw BadRequestException("A project field needs a bundle"))
                            ?: throw BadRequestException("Can't find bundle with id ${value.id}"))
                    return parent.bundle
                }
            }
}
