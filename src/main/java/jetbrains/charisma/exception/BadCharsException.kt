/*
 * Builds a localized validation message that lists the forbidden characters, and passes it to the
 * base exception as both of its first two arguments.
 */
package jetbrains.charisma.exception

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.SimplePropertyValidationException
import jetbrains.youtrack.core.l10n.localizer

/**
 * A name holds characters that are not allowed in it.
 */
class BadCharsException(entity: TransientEntity,
                        propertyName: String,
                        displayPropertyName: String,
                        badChars: String)
    : SimplePropertyValidationException(
        buildMessage(displayPropertyName, badChars), buildMessage(displayPropertyName, badChars), entity, propertyName) {

    companion object {
        /**
         * Each bad character is quoted and joined with the localized separator: for badChars "/:"
         * and separator ", " the list reads "/", ":".
         */
        private fun buildMessage(displayPropertyName: String, badChars: String) =
                localizer.localizedMsg("BadCharsException.Can_t_use_{chars}_in_{name}",
                        badChars.toList().joinToString(localizer.localizedMsg("BadNameException.comma_1")) { "\"$it\"" },
                        displayPropertyName)
    }
}
