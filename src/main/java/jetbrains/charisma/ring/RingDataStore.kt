package jetbrains.charisma.ring

import jetbrains.charisma.main.fileUrl
import jetbrains.charisma.service.DefaultAvatarUrlHolder
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdProjectExportSpec
import jetbrains.youtrack.persistent.icon
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * What this server keeps about the entities of a sign-in server (Hub): their ids there, and where
 * the pictures of projects are.
 */
@Component("ringDataStore")
class RingDataStore {
    @Autowired
    private lateinit var defaultAvatarUrl: DefaultAvatarUrlHolder

    fun getUserRingId(user: XdUser): String? = user.ringId

    fun getGroupRingId(group: XdUserGroup): String? = group.ringId

    fun getOrganizationRingId(organization: XdOrganization): String? = organization.ringId

    /** The id of the Hub project the project is exported into; null while it is exported into none. */
    fun getProjectRingId(project: XdProject): String? =
            XdProjectExportSpec.query(XdProjectExportSpec::localProject eq project).firstOrNull()?.hubProjectToExportResourceInto

    fun getProjectResourceId(project: XdProject): String? = getProjectRingId(project)

    /** The project exported into the Hub project of the id. */
    fun getProject(ringId: String): XdProject? =
            XdProjectExportSpec.query(XdProjectExportSpec::hubProjectToExportResourceInto eq ringId).firstOrNull()?.localProject

    fun getProjectIconUrl(project: XdProject): String = project.icon?.fileUrl() ?: getProjectDefaultIconUrl(project)

    fun getProjectDefaultIconUrl(project: XdProject): String = defaultAvatarUrl.url

    private val XdEntity.ringId: String? get() = entity.getProperty(RING_ID) as String?

    companion object {
        private const val RING_ID = "ringId"
    }
}

val ringDataStore: RingDataStore
    get() = ServiceLocator.getBean("ringDataStore") as RingDataStore
