/*
 * Exposes a stored watch folder to the REST layer by lazily wrapping its XdWatchFolder entity and
 * deriving owner, permission flags, watch rules and an issues URL from it. Read and update sharing
 * are two settings views over the same entity, told apart by the pair of link names each wraps;
 * visibleFor and updateableBy read and write single groups through those views. Updates go through
 * updateFromLimited for watch rules and doUpdateFrom for sharing, and the sharing part only runs
 * when the entity grants SHARE.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.persistent.visibility.SharingSettings
import jetbrains.charisma.persistent.visibility.SingleGroupSharingSettingsDelegate
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.locationService
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.child_many
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.persistent.XdWatchFolder
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.security.perRequestSecurityCache
import kotlin.reflect.KProperty1
import org.springframework.web.util.UriUtils

@RestPublic
public abstract class WatchFolder(): IssueFolder() {

    /**
     * Resolved on first access and reused for the life of this object; xdEntity reads through it.
     */
    private val xdEntityDelegate: Lazy<XdWatchFolder> = entityDelegate()

    override val xdEntity: XdWatchFolder
        get() = xdEntityDelegate.value

    public val owner: User?
        get() = XodusDatabase.wrap(User::class.java, xdEntity.owner.entity)



    /**
     * Checked for the logged-in user, with results cached for the current request.
     */
    @RestInternal
    public val isUpdatable: Boolean
        get() = xdEntity.isAccessible(Operation.UPDATE, xdLoggedInUser, perRequestSecurityCache)


    @RestInternal
    public val isDeletable: Boolean
        get() = xdEntity.isAccessible(Operation.DELETE, xdLoggedInUser, perRequestSecurityCache)



    /**
     * Unlike the two checks above, this passes only the operation to isAccessible.
     */
    @RestInternal
    public val isShareable: Boolean
        get() = xdEntity.isAccessible(Operation.SHARE)



    @RestInternal
    public var watchRules: kotlin.collections.Collection<WatchRule> by child_many(WatchRule::class.java, WatchRule::watchFolder)


    @JsonIgnore
    protected abstract fun getUrlPrefix(): String

    /**
     * For example, context path "/app", prefix "p" and folderId "a b" give "/app/p/a%20b", because
     * the id is encoded as one path segment.
     */
    @RestInternal
    public override val issuesUrl: String
        get() = "${locationService.contextPath}/${getUrlPrefix()}/${UriUtils.encodePathSegment(folderId, "UTF-8")}"



    /**
     * Both settings views wrap the same entity; the two link names given decide which users and
     * groups each one reads and writes.
     */
    public val readSharingSettings: WatchFolderSharingSettings by editableDelegate {
        XodusDatabase.wrap(WatchFolderSharingSettings::class, entity,
                "permittedReadUsers", "permittedReadUserGroups"
        )

    }

    public val updateSharingSettings: WatchFolderSharingSettings by editableDelegate {
        XodusDatabase.wrap(WatchFolderSharingSettings::class, entity,
                "permittedUpdateUsers", "permittedUpdateUserGroups"
        )

    }

    /**
     * Gets and sets a single group through the read sharing settings; updateableBy does the same
     * through the update settings.
     */
    public var visibleFor: UserGroup? by nullableDelegate {
        object : SingleGroupSharingSettingsDelegate<WatchFolder>("visibleFor") {
            override fun getSharingSettings(thisRef: WatchFolder): SharingSettings =
                thisRef.readSharingSettings
        }
    }

    public var updateableBy: UserGroup? by nullableDelegate {
        object : SingleGroupSharingSettingsDelegate<WatchFolder>("updateableBy") {
            override fun getSharingSettings(thisRef: WatchFolder): SharingSettings =
                thisRef.updateSharingSettings
        }
    }

    /**
     * Pinning and notification rules need only canAccess, sharing settings need SHARE, and every
     * other property falls back to canUpdate.
     */
    override fun canUpdateProperty(property: KProperty1<*, *>): Boolean {
        return when (property) {
            WatchFolder::pinned, WatchFolder::notificationsRules -> canAccess()
            WatchFolder::updateSharingSettings, WatchFolder::readSharingSettings ->
                this.xdEntity.isAccessible(Operation.SHARE)
            else ->
                canUpdate()
        }
    }

    /**
     * When watchRules is supplied, each incoming rule is saved and true is returned even if the
     * base update changed nothing.
     */
    override fun updateFromLimited(that: jetbrains.gap.resource.Entity): Boolean {
        val isUpdated = super.updateFromLimited(that)
        if (!that.provides(WatchFolder::watchRules)) {
            return isUpdated
        }
        applyCollection<WatchFolder, WatchRule>(that, WatchFolder::watchRules) {
            it.watchRules.map { save(it) }
        }
        return true
    }

    override fun doUpdateFrom(that: jetbrains.gap.resource.Entity) {
        super.doUpdateFrom(that)

        // The base update has already run at this point, so a caller without SHARE gets the other
        // changes while all sharing changes are skipped without an error.
        if(!this.xdEntity.isAccessible(Operation.SHARE)) return

        applyLink(that, WatchFolder::visibleFor)
        applyLink(that, WatchFolder::updateableBy)
        // Smart-casts for the lines below; a non-WatchFolder argument throws ClassCastException
        // here.
        that as WatchFolder
        if (that.provides(WatchFolder::updateSharingSettings)) {
            updateSharingSettings.updateFrom(that.updateSharingSettings)
        }
        if (that.provides(WatchFolder::readSharingSettings)) {
            readSharingSettings.updateFrom(that.readSharingSettings)
        }
    }

    public companion object {
        public fun wrap(watchFolder: XdWatchFolder): WatchFolder {
            // The concrete subclass comes from the resource type mapping, and the cast throws if
            // that mapping does not return a WatchFolder.
            return issuesFoldersResource.typeMapping.wrap(watchFolder.entity) as WatchFolder
        }
    }


    /**
     * Empty unless a subclass overrides it; the getter is kept out of JSON output.
     */
    @get:JsonIgnore
    open val notificationsRules: Iterable<RuleType> = emptyList()
}
