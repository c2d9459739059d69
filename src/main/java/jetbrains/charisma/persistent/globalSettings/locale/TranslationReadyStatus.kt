/*
 * Status once no translation runs: message is the service's translation error text, and hasErrors
 * is true only when that text is non-empty.
 */
package jetbrains.charisma.persistent.globalSettings.locale

import jetbrains.youtrack.api.l10n.localizationService

open class TranslationReadyStatus : TranslationStatus() {
  open val message: String?
    get() = localizationService.translationErrorMessage
  open val hasErrors: Boolean
    get() = !this.message.isNullOrEmpty()
}
