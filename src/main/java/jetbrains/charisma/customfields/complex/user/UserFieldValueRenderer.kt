/*
 * Renders a user field value as text. It shows the full name at FULL detail and the login at any
 * other level, and it takes both from the anonymization service.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.user.userAnonymizationService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.util.toXdEntity

class UserFieldValueRenderer(private val nullValue: String) : AbstractFieldValueRenderer() {
    override fun getNullValue(): String = nullValue

    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String {
        val user = value.toXdEntity()
        // A value that does not resolve to an XdUser is shown with the null-value text rather than
        // throwing.
        if (user !is XdUser) {
            return nullValue
        }
        return if (detalizationLevel == DetalizationLevel.FULL) {
            userAnonymizationService.getFullNameOrAnonymize(user)
        } else userAnonymizationService.getLoginOrAnonymize(user)
    }
}
