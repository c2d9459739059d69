/*
 * Renders a group field value as the group's name, using the supplied text for null values.
 */
package jetbrains.charisma.customfields.complex.group

import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.db.util.toXdEntity

class GroupFieldValueRenderer(private val nullValue: String) : AbstractFieldValueRenderer() {

    override fun getNullValue(): String {
        return nullValue
    }

    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String {
        val xdValue = value.toXdEntity()

        // Any non-group value stops rendering with an IllegalArgumentException that names the
        // value's class.
        require(xdValue is XdUserGroup) { "Value of type ${value.javaClass} is not supported" }

        return xdValue.name
    }
}
