/*
 * Wraps one watch folder and its watch rule as a resource for a given user. The folder is editable
 * only through a profile-read check, and the rule is exposed as a single nested resource. The
 * deprecated pinned flag reads and writes the rule's underlying entity directly. updateFrom
 * applies the inherited fields before pinned, and id comes from the folder.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.watch.RuleType
import kotlin.reflect.KProperty

open class UserWatchRules(
    @get:JsonIgnore
    override val user: XdUser? = null,
    @get:JsonIgnore
    val folder: WatchFolder? = null,
    @get:JsonIgnore
    val rule: WatchRule? = null,
): DelegateProvider<Entity>(), SecuredWatchRule {
    /**
     * The filter tests User.canReadProfile on user with !!, so a null user throws once the filter
     * runs.
     */
    val watchFolder by editableDelegate { folder!! }
            .filter { _, _ -> User.canReadProfile(user!!) }

    val watchRule by readOnlyDelegate { rule }
            .resource(SingleValueResourceFactory())

    @Deprecated("Use watchRule.pinned instead")
    var pinned by delegate {
        object : PropertyDelegate<UserWatchRules, Boolean>(simple()) {
            override fun getValue(thisRef: UserWatchRules, property: KProperty<*>): Boolean {
                // A missing rule or entity reads as not pinned instead of failing.
                return rule ?.xdEntity ?.get(RuleType.PINNED) ?: false
            }
            override fun setValue(thisRef: UserWatchRules, property: KProperty<*>, value: Boolean) {
                // Writes PINNED and the opposite value to UNPINNED together, so setting true gives
                // PINNED=true, UNPINNED=false. With no rule or entity, the write is silently
                // dropped.
                rule ?.xdEntity ?.let {
                    it.set(RuleType.PINNED, value)
                    it.set(RuleType.UNPINNED, value.not())
                }
            }
        }
    }

    /**
     * Throws if folder is null, since the id is taken only from the folder.
     */
    override val id: String
        get() = folder!!.id

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, UserWatchRules::pinned)
    }
}
