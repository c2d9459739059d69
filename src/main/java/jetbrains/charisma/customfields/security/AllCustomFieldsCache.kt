/*
 * Keeps in-memory snapshots of all custom field prototypes, of the user bundles flagged as
 * containing the all-users group, and of the ids of users found in any user bundle, plus a cached
 * per-user bundle lookup. calculate fills every snapshot once in the constructor, inside a
 * transaction, and again on each invalidate. The fields are volatile, so a reader sees either the
 * old snapshot or the replaced one.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.SecurityCache
import jetbrains.youtrack.core.service.YouTrackQueryEngine
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.toSet
import mu.KLogging
import org.springframework.stereotype.Component

@Component("allCustomFieldsCache")
@LocalScoped
open class AllCustomFieldsCache : SecurityCache {

    @Volatile
    lateinit var allCustomFieldPrototypes: Set<XdCustomFieldPrototype>
    @Volatile
    lateinit var userBundlesWithAllUsers: List<XdUsersBundle>

    @Volatile
    lateinit var usersWithAnyBundle: EntityIdSet

    @Volatile
    private lateinit var userBundlesGetter: YouTrackQueryEngine.MultiValueGetter

    init {
        transactional { calculate() }
    }

    /**
     * Unlike init, this opens no transaction of its own around calculate.
     */
    override fun invalidate() {
        calculate()
    }

    /**
     * Always complete, because the constructor computes everything synchronously; for the same
     * reason the wait below has nothing to wait for.
     */
    override val initComplete: Boolean
        get() = true

    override fun waitForPermissionCacheRecalculation() {}

    fun isUserInAnyBundle(user: XdUser): Boolean {
        return usersWithAnyBundle.contains(user.entityId)
    }

    /**
     * Answers from the getter built at the last calculate; the result may be null, as the return
     * type allows.
     */
    fun getUserBundles(user: XdUser): Iterable<EntityId>? {
        return userBundlesGetter.getValue(user.entityId)
    }

    private fun calculate() {
        allCustomFieldPrototypes = XdCustomFieldPrototype.all().toSet()
        userBundlesWithAllUsers = XdUsersBundle.query(XdUsersBundle::containsAllUsersGroup eq true).toList()
        // The iterable is fetched twice: this instance is materialised into the id set, and the
        // second one becomes the cached multi-value getter.
        val usersBundles = usersInBundlesIterable
        usersWithAnyBundle = usersBundles.toSet(usersBundles.transaction)
        // This only logs; the set is kept whatever its size.
        if (usersWithAnyBundle.count() > 10000) {
            logger.warn("More than 10000 users are used in some bundle, this is suboptimal")
        }
        val queryBundles = usersInBundlesIterable
        userBundlesGetter = queryBundles.getOrCreateCachedInstance(queryBundles.transaction) as YouTrackQueryEngine.MultiValueGetter
    }

    private val usersInBundlesIterable: EntityIterableBase
        get() {
            val queryEngine = ServiceLocator.getBean("queryEngine")?.let { it as YouTrackQueryEngine }
            return queryEngine!!.getAllUsersInUserBundles()
        }

    companion object : KLogging()
}
