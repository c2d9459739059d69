/*
 * Exposes a stored watch rule as a REST resource: folder, owner, pin state, enabled rule types and
 * per-user notification settings are delegated properties backed by the XdWatchRule entity. Reads
 * go through the delegates, while updateFrom copies only the fields the incoming resource
 * provides, in this order: pin, owner, rules, folder link, then notifications matched by id. The
 * user property dereferences owner with !!, so folder visibility and notifications throw when no
 * owner is linked.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.teamsys.dnq.association.AggregationAssociationSemantics
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.persistent.XdWatchRule
import kotlin.reflect.KProperty

class WatchRule : DatabaseEntity(), SecuredWatchRule {
    override val xdEntity by entityDelegate<XdWatchRule>()

    /**
     * The folder is exposed only when User.canReadProfile passes for the owning user, which itself
     * needs owner to be set.
     */
    val watchFolder by editableDelegate(this) { WatchFolder.wrap(xdEntity.watchFolder) }
            .filter { _, _ ->
                User.canReadProfile(user)
            }

    @get:JsonIgnore
    override val user: XdUser
        get() = owner!!.xdEntity

    var owner: User? by nullableDelegate(this) {
        BidirFromManyWrapper(User::class.java, User::watchRules.name, LinkMetaData(null, ChildLinkResourceFactory()))
    }

    var pinned: Boolean by delegate(this) {
        object : PropertyDelegate<WatchRule, Boolean>(simple()) {
            override fun getValue(thisRef: WatchRule, property: KProperty<*>): Boolean {
                return xdEntity[RuleType.PINNED]
            }

            /**
             * Both flags are written as complements, so after a write through this property
             * exactly one of PINNED and UNPINNED is true.
             */
            override fun setValue(thisRef: WatchRule, property: KProperty<*>, value: Boolean) {
                xdEntity.also {
                    it.set(RuleType.PINNED, value)
                    it.set(RuleType.UNPINNED, !value)
                }
            }
        }
    }

    var rules: List<WatchRuleType> by nullableDelegate(this) {
        object : PropertyDelegate<DatabaseEntity, List<WatchRuleType>>(PropertyMetaData("mask", null)) {
            override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>): List<WatchRuleType> {
                // The stored integer is a bit mask: each RuleType whose matches(mask) holds
                // becomes a WatchRuleType, and a missing mask yields an empty list rather than
                // null.
                return (PrimitiveAssociationSemantics.get(thisRef.entity, name(property), Int::class.javaObjectType, null) as Int?)?.let { mask ->
                    RuleType.ruleTypes.filter { it.matches(mask) }.map<RuleType, WatchRuleType> { WatchRuleType(it) }
                } ?: emptyList()
            }

            override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: List<WatchRuleType>) {
                val names = value.map({ it.id })
                // Ids that match no RuleType name are dropped, so for ids ["X", "unknown"] only
                // the type named X is enabled.
                val enabledTypes = RuleType.ruleTypes.filter { names.contains(it.name) }

                // reset every rule type, then enable only the requested ones
                RuleType.ruleTypes.forEach { xdEntity[it] = false }

                enabledTypes.forEach {
                    xdEntity[it] = true
                }
            }

        }
    }

    val notifications: List<UserWatchRuleType> by readOnlyDelegate(this,
            RuleTypesResourceFactory,
            {
                val folder = watchFolder
                // Rebuilt on every read from the folder's notificationsRules, each bound to this
                // rule's user and folder entity.
                folder.notificationsRules.map { UserWatchRuleType(user, folder.xdEntity, it) }
            })

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        apply(that, WatchRule::pinned)
        // The incoming owner must be non-null; it is resolved to a persisted User through find.
        apply(that, WatchRule::owner, { it.owner!!.find() })
        apply(that, WatchRule::rules)

        if (that.provides(WatchRule::watchFolder)) {
            val watchFolder = (that as WatchRule).watchFolder.findSecured()
            // The folder is resolved with findSecured before this entity is relinked as one of its
            // watchRules.
            AggregationAssociationSemantics.setManyToOne(watchFolder.entity, "watchRules", "watchFolder", entity)
        }

        if (that.provides(WatchRule::notifications)) {
            (that as WatchRule).notifications.forEach {
                // Each incoming notification must carry an id; ones with no local match by id are
                // skipped, not created.
                it.require(UserWatchRuleType::id)

                val local = notifications.firstOrNull { itLocal ->
                    itLocal.id == it.id
                }

                local?.updateFrom(it)
            }
        }
    }


}
