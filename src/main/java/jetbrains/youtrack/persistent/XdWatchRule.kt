package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.watch.RuleType
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent

/**
 * What a user does with a tag or a saved search: pin it, and be notified of some changes to its
 * issues. The rule types are kept as bits of a mask.
 */
class XdWatchRule(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdWatchRule>("WatchRule", LegacyStoreContainer) {
        /** The user's rule for the folder, made if the user has none. */
        fun findOrNew(user: XdUser, folder: XdWatchFolder): XdWatchRule =
                findOrNew(query((XdWatchRule::owner eq user) and (XdWatchRule::watchFolder eq folder))) {
                    owner = user
                    watchFolder = folder
                }
    }

    var owner: XdUser by xdLink1(XdUser::watchRules)

    var watchFolder: XdWatchFolder by xdParent(XdWatchFolder::watchRules)

    var mask by xdIntProp()

    operator fun get(type: RuleType): Boolean = type.matches(mask)

    operator fun set(type: RuleType, value: Boolean) {
        mask = if (value) mask or type.mask else mask and type.mask.inv()
    }

    /**
     * Takes on the notifications of the other rule of the same folder, and its pin state where this
     * rule has none; the other rule is deleted.
     */
    fun merge(other: XdWatchRule) {
        RuleType.values().filter { it.isNotify && other[it] }.forEach { this[it] = true }
        if (!this[RuleType.PINNED] && !this[RuleType.UNPINNED]) {
            this[RuleType.PINNED] = other[RuleType.PINNED]
            this[RuleType.UNPINNED] = other[RuleType.UNPINNED]
        }
        other.delete()
    }
}
