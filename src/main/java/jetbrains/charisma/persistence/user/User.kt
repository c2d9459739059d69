/*
 * Exposes a user entity over REST, with almost every property served from the wrapped XdUser or
 * from services through delegates. Sensitive properties are wrapped in the readAccess or
 * profileReadAccess predicates from the companion, so what a caller sees depends on the logged-in
 * user. Folder properties combine the user's tags and saved queries, pairing each folder with the
 * user's watch rule for it. Incoming references are resolved either by entity id or by hub ring
 * id, through find, providesCustomId and customFind.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.maintenance.telemetry.sessionManager
import jetbrains.charisma.persistence.user.profile.UserProfiles
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.charisma.persistent.issueFolders.IssueTag
import jetbrains.charisma.persistent.issueFolders.SavedQuery
import jetbrains.charisma.persistent.issueFolders.UserWatchRules
import jetbrains.charisma.persistent.issueFolders.WatchFolder
import jetbrains.charisma.persistent.issueFolders.WatchRule
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.ring.ringDataStore
import jetbrains.charisma.service.userProfileService
import jetbrains.charisma.service.watchFolderService
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.OneWayDelegateImpl
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.service.userGroupService
import jetbrains.youtrack.api.user.userAnonymizationService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.bidir_many
import jetbrains.youtrack.gaprest.db.util.CustomFindableDatabaseEntity
import kotlinx.dnq.query.asIterable
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.kt
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.ownSavedQueries
import jetbrains.youtrack.persistent.tags
import jetbrains.youtrack.persistent.watchRules
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.union
import kotlinx.dnq.toXd

/**
 * Wrapper for XdUser
 */
@RestPublic
open class User : DatabaseEntity(), CustomFindableDatabaseEntity<User> {

    /**
     * Backing entity that every other property reads from or derives from.
     */
    override val xdEntity: XdUser by entityDelegate()

    /**
     * Returned only when the current caller has READ access to this user's entity, per readAccess.
     */
    open val email by string().filter(readAccess)

    open val jabberAccountName by string().filter(readAccess)

    open val ringId by readOnlyDelegate { ringDataStore.getUserRingId(xdEntity) }

    open val guest: Boolean by readOnlyDelegate { xdEntity.isGuest }.filter(readAccess)

    /**
     * Both conditions must hold, so a user with a live session who disabled online-status tracking
     * in the general profile is reported offline.
     */
    open val online: Boolean by readOnlyDelegate {
        sessionManager.isOnline(xdEntity)
                && userProfileService.getGeneralUserProfile(xdEntity).isTrackOnlineStatus
    }

    open val banned by boolean()

    /**
     * Bidirectional with IssueTag.owner, so changing this collection also changes the tags' owner
     * links.
     */
    var tags by bidir_many(IssueTag::class.java, IssueTag::owner).filter(readAccess)

    @RestInternal
    var watchRules by bidir_many(WatchRule::class.java, WatchRule::owner).filter(profileReadAccess)

    @RestInternal
    var pinnedProjects: Collection<Project> by delegate {
        // Ignores the link name and class arguments and always builds PinnedProjects from this
        // user's entity.
        OneWayDelegateImpl({ user: User, _: String, _: Class<out Project> ->
            PinnedProjects(user.xdEntity)
        }, Project::class.java, LinkMetaData(null, PinnedProjects.ResourceFactory()))
    }

    open val savedQueries: List<SavedQuery> by readOnlyDelegate(UserSavedQueriesResourceFactory) {
        xdEntity.ownSavedQueries.asIterable().map { it.kt<SavedQuery>() }
    }.filter(readAccess)

    @RestInternal
    open val watchFolders: Iterable<WatchFolder> by readOnlyDelegate(IterableValueResourceFactory()) {
        // Tags come first, then saved queries; savedQueries is itself filtered by readAccess.
        if (!profileReadAccess(this, null)) emptyList()
        else tags + savedQueries
    }

    @RestInternal
    open val ownFolders: List<UserWatchRules> by readOnlyDelegate(MutableVisibleFoldersResourceFactory) {
        if (!profileReadAccess(this, null)) emptyList() else {
            // Indexes watch rules by folder so each folder below finds its rule in one lookup; a
            // folder with no rule maps to null.
            val watchRules = xdEntity.watchRules.asSequence().associateBy { it.watchFolder }
            xdEntity.tags.union(xdEntity.ownSavedQueries).asIterable().filter {
                // Hidden (non-explicit) folders are included only when the logged-in viewer, not
                // this user, has READ_HIDDEN_STUFF.
                it.explicit || xdLoggedInUser.hasPermission(Permission.READ_HIDDEN_STUFF)
            }.map { watchFolder ->
                UserWatchRules(xdEntity, WatchFolder.wrap(watchFolder), watchRules[watchFolder]?.kt<WatchRule>())
            }
        }
    }

    @RestInternal
    open val visibleFolders: List<UserWatchRules> by readOnlyDelegate(MutableVisibleFoldersResourceFactory) {
        if (!profileReadAccess(this, null)) emptyList() else {
            val watchRules = xdEntity.watchRules.asSequence().associateBy { it.watchFolder }
            // Same pairing as ownFolders, but the folder set and its order come from the watch
            // folder service.
            watchFolderService.getVisibleFoldersUnsorted(xdEntity).toList().map { watchFolder ->
                UserWatchRules(xdEntity, WatchFolder.wrap(watchFolder), watchRules[watchFolder]?.kt<WatchRule>())
            }
        }
    }

    @RestInternal
    open val isLocked: Boolean
        get() = xdEntity.isSystem || xdEntity.isService

    // Most related group of this user for the project of the current single container
    @RestInternal
    open val issueRelatedGroup: UserGroup?
        get() {
            // Null when the request has no single container or its "project" link is not an
            // XdProject; the null is passed on to getMostRelatedGroup.
            val project = GapContext.value.singleContainer?.getLink("project")?.toXd() as? XdProject
            return userGroupService.getMostRelatedGroup(project, xdEntity)?.kt<UserGroup>()
        }

    open val avatarUrl by readOnlyDelegate {
        userAnonymizationService.getAvatarUrlOrAnonymize(xdEntity)
    }

    /**
     * Login, full name and avatar all go through the anonymization service rather than reading the
     * entity directly.
     */
    open val login: String?
        get() = userAnonymizationService.getLoginOrAnonymize(xdEntity)

    open val fullName: String?
        get() = userAnonymizationService.getFullNameOrAnonymize(xdEntity)

    /**
     * Derived from fullName, so it is anonymized the same way.
     */
    open val name: String?
        get() = fullName

    @RestInternal
    open val profiles by readOnlyDelegate(SingleValueResourceFactory()) { UserProfiles(this) }.filter(profileReadAccess)

    open fun getCanReadProfile() = canReadProfile(xdEntity)

    companion object {
        // A payload carrying a ringId but no id is resolved through the hub; any other payload
        // uses the generic lookup by id.
        fun find(that: User) = when {
            !that.provides(User::id) && that.provides(User::ringId) -> fromRing(that)
            else -> that.find() as User
        }

        // Requires ringId to be set; throws a localized bad-request error when no user matches the
        // ring id.
        fun fromRing(that: User) = hubUuidResolver.resolveUser(that.ringId!!)?.kt<User>()
                ?: throw LocalizedBadRequestException("Principals.no_user_for_ring_id", that.ringId)

        val readAccess: (User, Any?) -> Boolean = { self, _ -> self.xdEntity.isAccessible(Operation.READ) }

        // A user may always read their own profile; otherwise READ access to the target, checked
        // for the current user, is required.
        fun canReadProfile(user: XdUser): Boolean {
            val current = xdLoggedInUser
            return current == user || user.isAccessible(Operation.READ, current)
        }

        fun canUpdateProfile(user: XdUser?): Boolean {
            val current = xdLoggedInUser
            // Editing yourself needs UPDATE_PROFILE, editing anyone else needs UPDATE_USER; a null
            // user counts as someone else.
            return if (current == user) current.hasPermission(Permission.UPDATE_PROFILE)
            else current.hasPermission(Permission.UPDATE_USER)
        }

        // Unlike canReadProfile, this checks the READ_USER permission rather than entity access,
        // and an anonymous caller is always refused.
        val profileReadAccess: (User, Any?) -> Boolean = fun(user, _): Boolean {
            val currentUser = xdLoggedInUserOrNull
            return when {
                currentUser == user.xdEntity -> true
                currentUser != null && currentUser.hasPermission(Permission.READ_USER) -> true
                else -> return false
            }
        }
    }

    /**
     * Same condition as find's ring branch, plus a non-null ringId so customFind can resolve it.
     */
    open fun providesCustomId() = !provides(User::id) && provides(User::ringId) && ringId != null

    /**
     * Throws the same bad-request error as fromRing when the ring id matches no user.
     */
    override fun customFind() = User.fromRing(this).xdEntity

    /**
     * Returns true unconditionally; the visibility limits in this class come from the per-property
     * filters.
     */
    override fun canAccess() = true
}
