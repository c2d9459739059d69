/*
 * Runtime exception for overlong processing; the no-argument form, also offered to Java, re-reads
 * the localized default message each construction.
 */
package jetbrains.charisma.exception

import jetbrains.youtrack.core.l10n.localizer

class ProcessingTookTooLongException @JvmOverloads constructor(message: String = defaultMessage) : RuntimeException(message) {

    companion object {

        private val defaultMessage: String
            get() = localizer.localizedMsg("ProcessingTookTooLongException.Processing_took_too_long")
    }
}
