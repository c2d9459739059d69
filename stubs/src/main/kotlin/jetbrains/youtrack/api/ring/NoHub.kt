// Stand-in for the sign-in server integration: no such server is connected, users and groups stay in this database.
package jetbrains.youtrack.api.ring

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.jetpass.api.Service
import jetbrains.jetpass.client.JetPassClient
import jetbrains.jetpass.dao.api.Listener
import jetbrains.jetpass.dao.api.ServiceDAO
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import mu.KLogging
import org.springframework.stereotype.Component

/*
 * This server is connected to no Hub: it keeps its users and groups in its own database and signs
 * them in itself. So no Hub is enabled, the Hub client has no server to call, no Hub service is
 * discovered, projects have no Hub teams, no entity has a Hub id, and Hub pages are this server's own (see NoHubRingUrls).
 */

@Component("ringConfig")
class NoHubRingConfig : RingConfig {
    override val isEnabled: Boolean get() = false
    override val hasEmbeddedHub: Boolean get() = false
    override val isBroken: Boolean get() = false
    override val isReadOnly: Boolean get() = false

    /**
     * The server's own id, made when its database was created.
     */
    override val youTrackServiceId: String?
        get() = xdApplicationMetaData.uuid

    override fun initHubIntegration() {
        logger.info { "No Hub is connected: users and groups are kept in this server's database" }
    }

    companion object : KLogging()
}

@Component("ringServiceDiscovery")
class NoHubServiceDiscovery : RingServiceDiscovery {
    override fun firstByType(type: String): RingService? = null
}

@Component("ringTeamApi")
class NoHubTeamApi : RingTeamApi {
    override fun getProjectTeam(project: XdProject): XdUserGroup? = null

    override fun getProjectTeamAsQuery(project: XdProject): XdQuery<XdUserGroup> = XdUserGroup.emptyQuery()

    override fun getTeamProject(group: XdUserGroup): XdProject? = null

    override fun excludeTeamGroups(groups: XdQuery<XdUserGroup>) = groups
}

@Component("hubUuidResolver")
class NoHubUuidResolver : HubUuidResolver {
    override fun resolveUser(ringId: String): XdUser? = null

    override fun resolveGroup(ringId: String): XdUserGroup? = null

    override fun resolveOrganization(ringId: String): XdOrganization? = null

    override fun resolveProjectByResourceUuid(resourceId: String): XdProject? = null
}

@Component("ringApi")
class NoHubRingApi : RingAPI {
    override val ringClient = JetPassClient(null)

    override val serviceDAO: ServiceDAO = NoHubServiceDAO()
}

/**
 * With no Hub there are no Hub services, and none ever changes, so no listener is ever told of one.
 */
class NoHubServiceDAO : ServiceDAO {
    override val allItems: Iterable<Service>
        get() = emptyList()

    override fun addListener(listener: Listener<Service>) {
    }

    override fun removeListener(listener: Listener<Service>) {
    }
}
