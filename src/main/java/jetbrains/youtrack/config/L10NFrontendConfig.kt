package jetbrains.youtrack.config

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.gaprest.util.SingletonEntity

/**
 * The server's language as the web client needs it: the locale's language tag and whether a
 * switch to another locale is under way.
 */
class L10NFrontendConfig : SingletonEntity() {
    val locale: String by readOnlyDelegate { xdApplicationMetaData.locale.toLanguageTag() }

    val translationInProgress: Boolean by readOnlyDelegate { localizationService.isTranslationInProgress }

    val targetLocale: String? by readOnlyDelegate { localizationService.targetLocale?.toLanguageTag() }

    override fun canAccess() = true
}
