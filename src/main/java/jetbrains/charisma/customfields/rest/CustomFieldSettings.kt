/*
 * Builds the root REST entity of the custom field settings and the resources under it.
 * CustomFieldSettings exposes all custom fields, a Bundles node and the field types that are not
 * hidden, each served through a resource factory. The bundles factory is looked up as a Spring
 * bean. BundlesResource sends a kind in the path first to a plug-in registered under that name.
 * Otherwise it goes to a database resource for the matching stored bundle type, and unknown kinds
 * answer 404.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.complex.build.BuildBundle
import jetbrains.charisma.customfields.complex.enumeration.EnumBundle
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundle
import jetbrains.charisma.customfields.complex.state.StateBundle
import jetbrains.charisma.customfields.complex.user.UserBundle
import jetbrains.charisma.customfields.complex.version.VersionBundle
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.gap.resource.components.ReadEntityComponent
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntityType

/**
 * The root of the custom field settings: the fields, their bundles and the field types.
 */
@RestPublic
open class CustomFieldSettings : DelegateProvider<CustomFieldSettings>() {
    override val id: String
        get() = "customFieldSettings"

    val customFields: Collection<CustomField> by readOnlyDelegate(CustomFieldsResourceFactory) {
        // Reads the fields through CustomFieldsResource, the same resource the factory serves, so
        // the inline list comes from the same source as the sub-resource.
        CustomFieldsResource().getAll().map { it as CustomField }.toList()
    }

    val bundles: Bundles by readOnlyDelegate(bundlesResourceFactory) { Bundles() }

    val types: Sequence<FieldType> by readOnlyDelegate(FieldTypeResourceFactory) {
        // Types whose isHidden is true are left out of the list that clients see.
        customFieldTypesManager.getTypes().asSequence().filter { !it.isHidden() }.map { FieldType(it) }
    }
}

/**
 * Serves the custom fields of the settings.
 */
object CustomFieldsResourceFactory : ReadOnlyResourceFactory<CustomFieldSettings, Collection<CustomField>> {
    /**
     * Ignores the parent, property and filter and returns a new CustomFieldsResource on every
     * call.
     */
    override fun getSubResourceForEntity(parent: CustomFieldSettings,
                                         property: KProperty1<CustomFieldSettings, Collection<CustomField>>,
                                         filter: ((CustomFieldSettings, Any?) -> Boolean)?): Any = CustomFieldsResource()
}

/**
 * Resolved from Spring by name on each read, like the getters in Beans.kt.
 */
val bundlesResourceFactory: BundlesResourceFactory
    get() = ServiceLocator.getBean("bundlesResourceFactory") as BundlesResourceFactory

/**
 * The bundles of the settings by kind; each kind is served at its path (see [BundlesResource]).
 */
@RestPublic
open class Bundles : DelegateProvider<Bundles>() {
    override val id: String
        get() = "bundles"

    companion object {
        /**
         * The stored type and the REST class of the bundles of each path.
         */
        val kinds: Map<String, Pair<XdEntityType<*>, Class<out Bundle>>> by lazy {
            // The keys are the path segments that getBundles accepts. Each key pairs the stored
            // entity type to query with the REST class that wraps its entities.
            mapOf(
                    "enum" to (XdEnumFieldsBundle to EnumBundle::class.java),
                    "state" to (XdStatesBundle to StateBundle::class.java),
                    "ownedField" to (XdOwnedFieldBundle to OwnedBundle::class.java),
                    "version" to (XdProjectVersionsBundle to VersionBundle::class.java),
                    "build" to (XdBuildsBundle to BuildBundle::class.java),
                    "user" to (XdUsersBundle to UserBundle::class.java)
            )
        }
    }
}

/**
 * Serves the bundles of each kind at `{kind}` (see [Bundles.kinds]) and those of plug-ins at
 * their paths; GET answers the bundles entity itself.
 */
open class BundlesResource(val bundles: Bundles, val plugins: Map<String, BundlesResourcePlugin>) : ReadEntityComponent<Bundles> {
    override fun doGet(): Bundles = bundles

    @Path("{kind}")
    open fun getBundles(@PathParam("kind") kind: String): Any {
        // Plug-ins are checked first, so a plug-in registered under a built-in kind such as "enum"
        // takes its place.
        plugins[kind]?.let { return it.getResource(bundles) }
        // For example, kind "user" yields XdUsersBundle and UserBundle, while kind "foo" with no
        // plug-in gives 404.
        val (xdType, clazz) = Bundles.kinds[kind] ?: throw NotFoundException("No bundles of kind $kind")
        // Serves the stored bundles of that type wrapped in that class, passing them through the
        // default security filter.
        return XodusRootEntitySequenceResource(gapStoreProvider, SimpleTypeMapping(xdType, clazz), defaultSecurityFilter)
    }
}

/**
 * Bundles of another kind, served at [path] under the bundles of the settings.
 */
interface BundlesResourcePlugin {
    val path: String

    fun getResource(bundles: Bundles): Any
}
