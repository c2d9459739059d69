package jetbrains.youtrack.api.parser

import jetbrains.youtrack.core.l10n.LocalizationObject
import jetbrains.youtrack.core.l10n.LocalizedLogicException

/**
 * A query that would take too much work to run.
 */
class HeavyRequestException(message: LocalizationObject) : LocalizedLogicException(message)
