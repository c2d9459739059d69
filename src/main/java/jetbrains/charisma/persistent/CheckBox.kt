/*
 * Singleton resource holding one checkbox's checked state and its position; canAccess always
 * permits access.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.integer
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class CheckBox : SingletonEntity() {
    var checked: Boolean by boolean()

    var position: Int by integer()

    override fun canAccess(): Boolean = true
}
