/*
 * A localized logic exception for a value that cannot be parsed, which carries an extra tip
 * string.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.youtrack.core.l10n.LocalizationObject
import jetbrains.youtrack.core.l10n.LocalizedLogicException

class ValueParseException(id: LocalizationObject, val tip: String) : LocalizedLogicException(id)
