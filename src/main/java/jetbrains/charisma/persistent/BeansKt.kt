/*
 * Exposes application services as top-level read-only properties whose getters look each one up by
 * bean name through ServiceLocator and cast it to the declared type. Because every property has
 * only a getter, each access resolves again and nothing is stored here, so the locator must
 * already be set up before any of these is first read. Only a few properties use another source:
 * the notifications config comes from its own static accessor, the limitations reuse the
 * backup-config entity, and the logged-in user comes from the current security principal.
 */
package jetbrains.charisma.persistent

import javax.ws.rs.ClientErrorException
import javax.ws.rs.core.Response

import jetbrains.charisma.event.EventMarker
import jetbrains.charisma.links.IssueLinkPrototypeService
import jetbrains.charisma.maintenance.DiskSpaceManagement
import jetbrains.charisma.maintenance.LicenseLimitationProvider
import jetbrains.charisma.persistent.globalSettings.Limitations
import jetbrains.charisma.persistent.link.IssueLinkTypeAux
import jetbrains.charisma.persistent.link.LinkAssociationsCache
import jetbrains.charisma.persistent.project.ProjectTemplate
import jetbrains.charisma.persistent.project.ProjectTemplates
import jetbrains.exodus.database.TransientEntity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.application.DatabaseSettings
import jetbrains.youtrack.api.events.IssueSubscriptionContainer
import jetbrains.youtrack.api.parser.Parser
import jetbrains.youtrack.api.plugin.action.IssueActionsProviders
import jetbrains.youtrack.api.ring.HubUuidResolver
import jetbrains.youtrack.api.scheduling.QuartzExecutor
import jetbrains.youtrack.api.textindex.TextIndexManager
import jetbrains.youtrack.authentication.IAuthenticationManager
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permissions
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.security.XdEntitySecurityService
import jetbrains.youtrack.rest.RestSettings

import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

import org.quartz.Scheduler

/**
 * The string passed to getBean must match the registered bean id exactly; a missing bean or one of
 * another type fails when the property is read, not when the application starts.
 */
val textIndexManager: TextIndexManager
    get() = ServiceLocator.getBean("textIndexManager") as TextIndexManager

/**
 * Unlike its neighbours, this property is not resolved through ServiceLocator; it delegates to
 * XdNotificationsConfig.get() on each read.
 */
val xdNotificationsConfig: XdNotificationsConfig
    get() = XdNotificationsConfig.get()

val xdApplicationMetaData: XdApplicationMetaData
    get() = ServiceLocator.getBean("applicationMetaData") as XdApplicationMetaData

val restSettings: RestSettings
    get() = ServiceLocator.getBean("restSettings") as RestSettings

val databaseSettings: DatabaseSettings
    get() = ServiceLocator.getBean("databaseSettings") as DatabaseSettings

// The limitations are stored in the same entity as the database backup config
val limitations: Limitations
    get() = XodusDatabase.wrap(Limitations::class.java, (ServiceLocator.getBean("databaseBackupConfig") as XdEntity).entity)

val licenseLimitationProvider: LicenseLimitationProvider
    get() = ServiceLocator.getBean("licenseLimitationProvider") as LicenseLimitationProvider

val diskSpaceManagement: DiskSpaceManagement
    get() = ServiceLocator.getBean("diskSpaceManagement") as DiskSpaceManagement

val projectUsagesProvider: ProjectUsagesProvider
    get() = ServiceLocator.getBean("projectUsagesProvider") as ProjectUsagesProvider

val permissions: Permissions
    get() = ServiceLocator.getBean("permissions") as Permissions

val projectTemplates: ProjectTemplates
    get() = ServiceLocator.getBean("projectTemplates") as ProjectTemplates

val defaultProjectTemplate: ProjectTemplate
    get() = ServiceLocator.getBean("defaultProjectTemplate") as ProjectTemplate

val linkAssociationsCache: LinkAssociationsCache
    get() = ServiceLocator.getBean("linkAssociationsCache") as LinkAssociationsCache

val issueLinkTypeAux: IssueLinkTypeAux
    get() = ServiceLocator.getBean("issueLinkTypeAux") as IssueLinkTypeAux

val issueLinkPrototypeService: IssueLinkPrototypeService
    get() = ServiceLocator.getBean("issueLinkPrototypeService") as IssueLinkPrototypeService

val hubUuidResolver: HubUuidResolver
    get() = ServiceLocator.getBean("hubUuidResolver") as HubUuidResolver

/**
 * This property and systemApplyEventMarker have the same type and differ only in the bean id they
 * look up, so swapping the strings would swap their behaviour without any type error.
 */
val silentApplyEventMarker: EventMarker
    get() = ServiceLocator.getBean("silentApplyEventMarker") as EventMarker

val systemApplyEventMarker: EventMarker
    get() = ServiceLocator.getBean("systemApplyEventMarker") as EventMarker

val notificationSettingsRestorers: NotificationSettingsRestorers
    get() = ServiceLocator.getBean("notificationSettingsRestorers") as NotificationSettingsRestorers

val authenticationManager: IAuthenticationManager
    get() = ServiceLocator.getBean("authenticationManager") as IAuthenticationManager

val parser: Parser
    get() = ServiceLocator.getBean("parser") as Parser

/**
 * The bean id here is "actionProviders", which does not follow the property name the way the other
 * lookups do.
 */
val issueActionsProviders: IssueActionsProviders
    get() = ServiceLocator.getBean("actionProviders") as IssueActionsProviders

val issueListenerContainer: IssueSubscriptionContainer
    get() = ServiceLocator.getBean("issueListenerContainer") as IssueSubscriptionContainer

/**
 * Generic type arguments are erased at runtime, so this cast checks only XdEntitySecurityService;
 * a bean secured for another entity type would fail later, at the point of use.
 */
val articleSecurityService: XdEntitySecurityService<XdArticle>
    get() = ServiceLocator.getBean("articleSecurityService") as XdEntitySecurityService<XdArticle>

/**
 * With no principal the getter throws ClientErrorException carrying 401 Unauthorized, so REST
 * callers get that status rather than null; a principal that is present but not a TransientEntity
 * throws ClassCastException instead.
 */
val loggedInUser: TransientEntity
    get() = (principalManager.principal ?: throw ClientErrorException(Response.Status.UNAUTHORIZED)) as TransientEntity

/**
 * Builds on loggedInUser, so it throws the same 401 when nobody is signed in, and each read
 * converts the entity with toXd again.
 */
val xdLoggedInUser: XdUser
    get() = loggedInUser.toXd()

val quartzThreadExecutor: QuartzExecutor
    get() = ServiceLocator.getBean("quartzThreadExecutor") as QuartzExecutor

/**
 * Returns the Quartz Scheduler registered as "quartzScheduler", a separate bean from
 * quartzThreadExecutor above.
 */
val quartzScheduler: Scheduler
    get() = ServiceLocator.getBean("quartzScheduler") as Scheduler
