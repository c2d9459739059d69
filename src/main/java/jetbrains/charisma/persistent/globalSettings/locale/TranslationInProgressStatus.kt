/*
 * Status shown while a translation runs; its message is read live from the localization service.
 */
package jetbrains.charisma.persistent.globalSettings.locale

import jetbrains.youtrack.api.l10n.localizationService

open class TranslationInProgressStatus : TranslationStatus() {
  open val message: String?
    get() = localizationService.translationStatus
}
