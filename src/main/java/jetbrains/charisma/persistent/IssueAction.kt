/*
 * Exposes one plugin action bound to an issue as a singleton REST entity whose id and name both
 * come from the action's name. Updates copy only the executing flag, and assigning true to it runs
 * the action against the issue's persistent entity.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.util.SingletonEntity

import kotlin.reflect.KProperty

open public class IssueAction(
        @get:JsonIgnore val action: jetbrains.youtrack.api.plugin.action.IssueAction? = null,
        @get:JsonIgnore val issue: Issue? = null) : SingletonEntity() {

    /**
     * The id reads the action's name with a non-null assertion, so an instance built without an
     * action throws here.
     */
    override val id: String get() = action!!.name
    open val name: String? by readOnlyDelegate { action!!.name }
    open val description: String? by readOnlyDelegate { action!!.description }

    // Always reads as false; setting it to true runs the plugin action on the issue
    var executing: Boolean by delegate {
        object : PropertyDelegate<IssueAction, Boolean>() {
            override fun getValue(thisRef: IssueAction, property: KProperty<*>): Boolean = false

            override fun setValue(thisRef: IssueAction, property: KProperty<*>, value: Boolean) {
                // The getter always returns false, so the second check always passes: each
                // assignment of true runs the action, and false does nothing.
                if (value && !thisRef.executing) action!!.execute(issue!!.xdEntity)
            }
        }
    }

    override fun updateFrom(that: Entity) {
        // Only executing is passed to apply, so this update is how a request triggers the action.
        apply(this, that, IssueAction::executing)
    }

    public override fun canAccess(): Boolean {
        return true
    }
}
