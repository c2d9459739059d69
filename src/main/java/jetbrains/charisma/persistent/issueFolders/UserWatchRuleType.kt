/*
 * Exposes one watch rule type as an enabled flag for a given user and watch folder, with no copy
 * of the flag held in this object. Each read asks the folder whether the user watches that type.
 * Each write sets it on the folder. updateFrom applies the inherited fields first and then
 * enabled, so an incoming update writes the watch state straight to the folder.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlin.reflect.KProperty

open class UserWatchRuleType(
    @get:JsonIgnore
    override val user: XdUser? = null,
    private val watchFolder: XdWatchFolder? = null,
    type: RuleType? = null
): WatchRuleType(type), SecuredWatchRule {
    /**
     * Both accessors dereference watchFolder, user and type with !!, so touching enabled on an
     * instance built with any of them null throws.
     */
    var enabled: Boolean by delegate {
        object : PropertyDelegate<UserWatchRuleType, Boolean>(simple()) {
            override fun getValue(thisRef: UserWatchRuleType, property: KProperty<*>): Boolean {
                return watchFolder!!.isWatched(user!!, type!!)
            }

            override fun setValue(thisRef: UserWatchRuleType, property: KProperty<*>, value: Boolean) {
                watchFolder!!.setWatched(user!!, type!!, value)
            }
        }
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, UserWatchRuleType::enabled)
    }

    /**
     * Always true, so this rule adds no access check of its own.
     */
    override fun canAccess() = true
}
