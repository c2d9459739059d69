/*
 * A simple text entity whose id defaults to "text" and which any caller may access.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.Entity

open class TextFieldAndValue(override val id: String = "text", val value: String? = null): Entity() {
    override fun canAccess(): Boolean {
        return true
    }
}
