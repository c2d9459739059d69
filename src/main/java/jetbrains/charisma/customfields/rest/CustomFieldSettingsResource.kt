/*
 * Serves the REST endpoint admin/customFieldSettings, where each GET builds and returns a new
 * CustomFieldSettings object. If the request carries an issueId, doGet first sets that issue as
 * the single-issue context on the transient entity store. Sub-resources are resolved through the
 * delegate-based getter for the settings type.
 */
package jetbrains.charisma.customfields.rest

import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo

import jetbrains.charisma.persistent.issue.IssuesResource
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.get
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.youtrack.api.rest.RestPublic

import kotlin.reflect.KClass

@RestPublic
@Path("admin/customFieldSettings")
open class CustomFieldSettingsResource : SingletonRootEntityResource<CustomFieldSettings>, DelegateBasedSubResourceGetter<CustomFieldSettings> {

    override val baseType: KClass<out CustomFieldSettings>
        get() = CustomFieldSettings::class

    /**
     * JAX-RS injects the request's UriInfo here; since it is lateinit, reading it before injection
     * throws.
     */
    @Context
    private lateinit var args: UriInfo

    override fun doGet(): CustomFieldSettings? {
        val issueId: String? = args["issueId"]
        // With no issueId the lookup yields null and no issue context is set.
        issueId?.let {
            IssuesResource.setContextSingleIssueSafe(jetbrains.youtrack.gaprest.transientEntityStore, it)
        }
        return CustomFieldSettings()
    }
}
