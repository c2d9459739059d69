package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import org.springframework.stereotype.Component
import java.util.concurrent.ConcurrentHashMap

/**
 * The custom fields each user may read or update, kept until permissions change. It answers by
 * this server's own permissions, and remembers the sets of permitted fields.
 */
@Component("customFieldsPermissionsCache")
@LocalScoped
class CustomFieldsPermissionsCache : HubCustomFieldsSecurity, CustomFieldsSecurity by YouTrackCustomFieldsSecurity() {
    private val permittedSets = ConcurrentHashMap<Pair<XdUser, CustomFieldsAccess>, Set<XdProjectCustomField>>()
    private val security = YouTrackCustomFieldsSecurity()

    override fun getPermittedProjectCustomFieldSet(user: XdUser, access: CustomFieldsAccess): Set<XdProjectCustomField> =
            permittedSets.getOrPut(user to access) { security.getPermittedProjectCustomFieldSet(user, access) }

    override val initComplete: Boolean get() = true

    override fun invalidate() = permittedSets.clear()

    override fun waitForPermissionCacheRecalculation() {}
}
