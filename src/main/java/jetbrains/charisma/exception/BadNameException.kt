/*
 * Raises a property validation error naming one or more rejected names, each quoted, plus the
 * property's display name.
 */
package jetbrains.charisma.exception

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.SimplePropertyValidationException
import jetbrains.youtrack.core.l10n.localizer

class BadNameException(entity: TransientEntity,
                       propertyName: String,
                       displayPropertyName: String,
                       vararg badName: String)
    : SimplePropertyValidationException(
        buildMessage(displayPropertyName, *badName), buildMessage(displayPropertyName, *badName), entity, propertyName) {

    companion object {
        const val DOUBLE_DOT = ".."

        /**
         * Quotes each name, joins them with the localized comma text, then fills the template; no
         * names leaves an empty list.
         */
        private fun buildMessage(displayPropertyName: String, vararg badName: String) =
                localizer.localizedMsg("BadNameException.Can_t_use_{bad_string}_for_{name}",
                        badName.joinToString(localizer.localizedMsg("BadNameException.comma_1")) { "\"$it\"" },
                        displayPropertyName)
    }
}
