/*
 * Holds the REST-facing defaults of a user custom field: a collection of default users and an
 * optional user bundle, both backed by a persistent entity. Incoming updates pass through
 * updateFrom, which picks between switching only the bundle and applying both the bundle link and
 * the user collection. The bundle property is served by a child-link sub-resource whose setter
 * resolves the sent bundle and hands it to the persistent entity.
 */
package jetbrains.charisma.customfields.complex.user

import javax.ws.rs.BadRequestException

import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.resource.XodusEntityFinder
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.find

import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.link.ChildLink

import kotlin.reflect.KMutableProperty1

@RestPublic
open class UserCustomFieldDefaults : CustomFieldDefaults() {
    /**
     * Persistent counterpart on which updateBundle is called, both from updateFrom and from the
     * bundle sub-resource setter.
     */
    override val xdEntity: XdUserCustomFieldDefaults by entityDelegate()

    var defaultValues: Collection<User> by directed_many()

    var bundle: UserBundle? by directed<UserBundle>().resource(userBundleSubResource)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // The branch depends on which properties the payload carries: bundle alone goes to
        // updateBundle, while bundle with defaultValues, or defaultValues alone, goes through the
        // generic link and collection appliers.
        if (that.provides(UserCustomFieldDefaults::bundle) && !that.provides(UserCustomFieldDefaults::defaultValues)) {
            // Only the bundle was sent: switch it on the persistent entity
            xdEntity.updateBundle((that as UserCustomFieldDefaults).bundle?.find()?.xdEntity)
        } else {
            applyLink(that, UserCustomFieldDefaults::bundle)
            applyCollection(that, UserCustomFieldDefaults::defaultValues) {
                // Each sent user is resolved with find to its stored counterpart before the
                // collection is applied.
                it.defaultValues.map { user -> user.find() }
            }
        }
    }

    override fun clear() {
        super.clear()
        defaultValues = emptyList()
        bundle = null
    }

    companion object {
        /**
         * The getter builds a new factory object on every access.
         */
        val userBundleSubResource: ChildLinkResourceFactory<UserCustomFieldDefaults, UserBundle?>
            get() = object : ChildLinkResourceFactory<UserCustomFieldDefaults, UserBundle?>() {
                override fun getSubResourceForEntity(parent: UserCustomFieldDefaults,
                                                     property: KMutableProperty1<UserCustomFieldDefaults, UserBundle?>,
                                                     meta: MetaData<UserCustomFieldDefaults, UserBundle?>) =
                        object : ChildLink<UserCustomFieldDefaults, UserBundle>(parent, property, meta),
                                 DelegateBasedSubResourceGetter<UserBundle>, XodusEntityFinder<UserCustomFieldDefaults, UserBundle> {
                            override fun doSet(value: UserBundle?): UserBundle? {
                                // A null bundle clears the property through reflection and returns
                                // null without calling updateBundle.
                                if (value == null) {
                                    wrapReflectionInvocation {
                                        property.set(parent, null)
                                    }
                                    return null
                                } else {
                                    // A bundle that find cannot resolve fails the request with
                                    // BadRequestException before updateBundle runs.
                                    val newValue = find(value)
                                            ?: throw BadRequestException()

                                    // The resolved bundle, not the client-sent object, is pushed
                                    // to the persistent entity and returned.
                                    parent.xdEntity.updateBundle(newValue.xdEntity)
                                    return newValue
                                }
                            }
                        }
            }
    }
}
