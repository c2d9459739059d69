/*
 * Answers every custom field permission question by forwarding it to one of two implementations,
 * chosen anew on each call. The hub-backed implementation is used only while its cache reports
 * that initialization is complete and the ring configuration is enabled. Otherwise, a freshly
 * built YouTrack-side implementation answers. Because the choice is made per call, two consecutive
 * calls can be served by different implementations if either condition changes between them.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.exodus.entitystore.EntityId
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Security
import kotlinx.dnq.query.XdQuery
import org.springframework.stereotype.Component

@Component("customFieldsSecurity")
@LocalScoped
open class CustomFieldSecurityDelegate : CustomFieldsSecurity {

    /**
     * Fetched once when this bean is constructed, so the permissions cache bean must be obtainable
     * at that moment.
     */
    private val hubSecurity: HubCustomFieldsSecurity =
            ServiceLocator.getBean("customFieldsPermissionsCache") as HubCustomFieldsSecurity

    /**
     * A getter, not a stored value: each access builds a new instance, so nothing is kept between
     * calls.
     */
    private val youtrackSecurity: YouTrackCustomFieldsSecurity
        get() = YouTrackCustomFieldsSecurity()


    /**
     * Example: with ring enabled but the hub cache still loading, initComplete is false, so the
     * YouTrack implementation answers.
     */
    private fun delegate(): CustomFieldsSecurity {
        return if (hubSecurity.initComplete && ringConfig.isEnabled) {
            hubSecurity
        } else {
            youtrackSecurity
        }
    }

    /**
     * Every override below passes its arguments through unchanged; the overrides differ only in
     * which overload of the chosen implementation they reach.
     */
    override fun getPermittedProjectCustomFieldSet(user: XdUser, access: Security.CustomFieldsAccess): Set<XdProjectCustomField> {
        return delegate().getPermittedProjectCustomFieldSet(user, access)
    }

    override fun getPermittedProjectCustomFields(user: XdUser, access: Security.CustomFieldsAccess): XdQuery<XdProjectCustomField> {
        return delegate().getPermittedProjectCustomFields(user, access)
    }

    override fun getPermittedProjectCustomFields(user: XdUser, bundle: XdBundle<*>, access: Security.CustomFieldsAccess): XdQuery<XdProjectCustomField> {
        return delegate().getPermittedProjectCustomFields(user, bundle, access)
    }

    override fun getPermittedCustomFieldPrototypes(user: XdUser, access: Security.CustomFieldsAccess): XdQuery<XdCustomFieldPrototype> {
        return delegate().getPermittedCustomFieldPrototypes(user, access)
    }

    override fun getPermittedProjectCustomFields(user: XdUser, bundleId: EntityId, access: Security.CustomFieldsAccess): XdQuery<XdProjectCustomField> {
        return delegate().getPermittedProjectCustomFields(user, bundleId, access)
    }

    override fun getPermittedCustomFieldPrototypes(user: XdUser, bundle: XdBundle<*>, access: Security.CustomFieldsAccess): XdQuery<XdCustomFieldPrototype> {
        return delegate().getPermittedCustomFieldPrototypes(user, bundle, access)
    }

    override fun getPermittedProjectCustomFields(user: XdUser, access: Security.CustomFieldsAccess, prototype: XdCustomFieldPrototype): XdQuery<XdProjectCustomField> {
        return delegate().getPermittedProjectCustomFields(user, access, prototype)
    }

    /**
     * The read and write variants each go through their own selection, so their answers can come
     * from different implementations.
     */
    override fun getProjectsToReadOperations(user: XdUser, prototype: XdCustomFieldPrototype): Map<XdProject, Operation> {
        return delegate().getProjectsToReadOperations(user, prototype)
    }

    override fun getProjectsToWriteOperations(user: XdUser, prototype: XdCustomFieldPrototype): Map<XdProject, Operation> {
        return delegate().getProjectsToWriteOperations(user, prototype)
    }

    override fun getPermittedAllUsersBundleProjectCustomFields(user: XdUser): Set<XdProjectCustomField> {
        return delegate().getPermittedAllUsersBundleProjectCustomFields(user)
    }
}
