/*
 * Picks the status subtype from the localization service's in-progress flag, building a new object
 * on each call.
 */
package jetbrains.charisma.persistent.globalSettings.locale

import jetbrains.youtrack.api.l10n.localizationService

fun getTranslationStatus(): TranslationStatus {
  return if (localizationService.isTranslationInProgress) {
    TranslationInProgressStatus()
  } else {
    TranslationReadyStatus()
  }
}
