/*
 * Stores a bundle of users for custom fields, built from individual users, user groups and a flag
 * for the all-users group. The resolved member set is cached in aggregatedUsers and rebuilt
 * through the integrity service when individuals or groups have pending changes. That rebuild
 * happens lazily when users is read, and again in beforeFlush. Lookups, sorting and counting read
 * that cached link, or every user when the flag is set. Merging, copying and per-project
 * replacement move membership or field usages to another bundle.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.complex.user.BundleFieldIntegrityService
import jetbrains.charisma.customfields.complex.user.MergeUserBundleHandlers
import jetbrains.charisma.customfields.complex.user.XdUserCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryOf
import kotlinx.dnq.query.size
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.util.hasChanges

@ApiClass
class XdUsersBundle(entity: Entity) : XdBundle<XdUser>(entity) {
    /**
     * Holds the users returned by users and counted by elementsCount while containsAllUsersGroup
     * is false; it is refreshed only through denormalizeUsers.
     */
    val aggregatedUsers by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    val individuals by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    val groups by xdLink0_N(XdUserGroup, onDelete = OnDeletePolicy.CLEAR)

    /**
     * When true, users and elementsCount ignore aggregatedUsers and use XdUser.allUsers instead.
     */
    var containsAllUsersGroup by xdBooleanProp()

    companion object : XdNaturalEntityType<XdUsersBundle>("UsersBundle", LegacyStoreContainer) {
        // Every bundle whose groups link contains the group is rebuilt; bundles that reach the
        // group's users only through individuals are not visited.
        fun denormalizeUsersInBundlesForGroup(group: XdUserGroup) {
            val bundleFieldIntegrityService = ServiceLocator.getBean("bundleFieldIntegrityService") as BundleFieldIntegrityService
            val bundles = XdUsersBundle.query(XdUsersBundle::groups contains group).asSequence()
            for (bundle in bundles) {
                bundleFieldIntegrityService.denormalizeUsers(bundle)
            }
        }
    }

    /**
     * Rebuilding here keeps aggregatedUsers consistent with the links before they are stored, even
     * if users was never read in this transaction.
     */
    override fun beforeFlush() {
        super.beforeFlush()
        if (denormalizationRequired) {
            denormalizeUsers()
        }
    }

    // aggregated users must be recomputed once individuals or groups changed
    private val denormalizationRequired: Boolean
        get() = hasChanges(XdUsersBundle::individuals) || hasChanges(XdUsersBundle::groups)

    @ApiMethod(scopes = [ApiScope.PLUGIN])
    val users: XdQuery<XdUser> get() {
        // Rebuilding on read means callers in the same transaction see edits to individuals or
        // groups that have not been flushed yet.
        if (denormalizationRequired) {
            denormalizeUsers()
        }
        // The flag is checked after the rebuild, so aggregatedUsers is refreshed even when every
        // user is returned.
        if (containsAllUsersGroup) {
            return XdUser.allUsers
        }
        return aggregatedUsers
    }

    /**
     * Banned users are removed before sorting. With includeBanned false, the banned user Dan is
     * dropped from the members Ann, Dan and Bob.
     */
    fun getSortedUsers(includeBanned: Boolean = false): XdQuery<XdUser> {
        var users = this.users
        if (!includeBanned) {
            users = users.query(XdUser::banned ne true)
        }
        return sortValues(users)
    }

    fun sortValues(users: XdQuery<XdUser>): XdQuery<XdUser>{
        val currentUser = xdLoggedInUserOrNull
        // The logged-in user goes first and everyone else is sorted by fullName. For members Bob,
        // Ann and Carl with Carl logged in, the result is Carl, Ann, Bob. If that user is not a
        // member or no one is logged in, the whole list is sorted.
        if (currentUser != null && currentUser in users) {
            return XdUser.queryOf(currentUser) + users.exclude(currentUser).sortedBy(XdUser::fullName)
        }
        return users.sortedBy(XdUser::fullName)
    }

    fun denormalizeUsers() {
        (ServiceLocator.getBean("bundleFieldIntegrityService") as BundleFieldIntegrityService).denormalizeUsers(this)
    }

    /**
     * Returns the field defaults whose bundle is this one.
     */
    override fun getFieldDefaultUsages(): XdQuery<XdCustomFieldDefaults> {
        return XdUserCustomFieldDefaults.filter { it.bundle eq this@XdUsersBundle }
    }

    override fun mergeTo(bundle: XdBundle<*>): XdUsersBundle {
        if (bundle !is XdUsersBundle) {
            throw IllegalArgumentException("Wrong bundle type")
        }
        // A target that already covers all users keeps its own membership. Otherwise the flag is
        // copied and individuals and groups are added as a union.
        if (!bundle.containsAllUsersGroup) {
            bundle.containsAllUsersGroup = this.containsAllUsersGroup
            bundle.individuals.addAll(this.individuals)
            bundle.groups.addAll(this.groups)
        }

        val bean = ServiceLocator.getBean("mergeUserBundleHandlers") as MergeUserBundleHandlers
        // The handlers run while both bundles still exist, before this one is deleted.
        bean.handlers.forEach { it.handleBundleMerge(this, bundle) }

        delete()
        return bundle
    }

    override fun createCopy(name: String): XdBundle<XdUser> {
        // Only the name, individuals and groups are set on the new bundle; its aggregatedUsers is
        // rebuilt on flush once those links have changes.
        val result :XdUsersBundle= new {
            this@new.name = name
            this@new.individuals.addAll(this@XdUsersBundle.individuals)
            this@new.groups.addAll(this@XdUsersBundle.groups)
        }
        return result
    }

    override val elementsCount: Int get() {
        // Reads the cached link without rebuilding it first, unlike users.
        return if (containsAllUsersGroup) XdUser.allUsers.size() else aggregatedUsers.size()
    }

    override fun findElement(name: String): XdUser? {
        // Matches on login rather than the bundle element name, and returns null when no member
        // has that login.
        return users.query(XdUser::login eq name).firstOrNull()
    }

    override fun getProjectFieldUsages(): XdQuery<XdProjectCustomField> {
        return XdUserProjectCustomField.query(XdUserProjectCustomField::bundle eq this)
    }

    override fun replaceWithCopy(project: XdProject, copy: XdBundle<out XdEntity>) {
        // Throws ClassCastException if copy is not a users bundle.
        copy as XdUsersBundle
        // Only usages in the given project are pointed at the copy; other projects keep this
        // bundle.
        val usages = ((XdUserProjectCustomField.query((XdUserProjectCustomField::bundle eq this) and
            (XdUserProjectCustomField::project eq project))).asIterable())
        usages.forEach {
            it.bundle = copy
        }
    }
}
