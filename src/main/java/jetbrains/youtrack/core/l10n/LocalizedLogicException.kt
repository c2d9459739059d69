package jetbrains.youtrack.core.l10n

import jetbrains.mps.webr.runtime.templateComponent.LogicException

/**
 * A message key with the arguments of its placeholders.
 */
class LocalizationObject(val key: String, vararg val args: Any?) {
    fun localize(): String = localizer.localizedMsg(key, *args)

    override fun toString(): String = key
}

/**
 * A failure shown to the user in the user's locale.
 */
open class LocalizedLogicException(val localizationObject: LocalizationObject) : LogicException(localizationObject.localize())
