/*
 * Switches the server locale by running every ITranslator bean, lowest ordinal first, in one
 * transaction on the user-action job thread, then storing the new locale. targetLocale marks a
 * translation as in progress from the call until the job ends. The job also records any failure
 * message.
 */
package jetbrains.youtrack.api.l10n

import java.util.Locale
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.executor.UserActionJobContainer
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.persistent.XdApplicationMetaData
import mu.KLogging
import org.springframework.stereotype.Service

@LocalScoped
@Service("localizationService")
class LocalizationServiceImpl(private val jobs: UserActionJobContainer) : LocalizationService {
    @Volatile
    override var targetLocale: Locale? = null
        private set

    @Volatile
    override var translationStatus: String? = null
        private set

    @Volatile
    override var translationErrorMessage: String? = null
        private set

    override val isTranslationInProgress: Boolean
        get() = targetLocale != null

    override fun init() {
        logger.info { "Server locale: ${xdApplicationMetaData.localeNoTransaction}" }
    }

    override fun setTranslationStatus(status: String) {
        logger.info { "Translation to $targetLocale: $status" }
        translationStatus = status
    }

    @Synchronized
    override fun changeLocale(locale: Locale) {
        // A second change while one is running fails with IllegalStateException. Asking for the
        // current locale is a no-op.
        check(!isTranslationInProgress) { "The translation to $targetLocale is still in progress" }
        val fromLocale = XdApplicationMetaData.getLocale()
        if (fromLocale == locale) return
        targetLocale = locale
        translationErrorMessage = null
        jobs.submitJobIfAbsent("Translation to $locale") {
            try {
                transactional {
                    ServiceLocator.getBeansOfType(ITranslator::class.java).values
                            .sortedBy { it.getOrdinal() }
                            .forEach { it.toLocale(fromLocale, locale) }
                    // Set in the same transaction as the translations, so a failing translator
                    // leaves the stored locale unchanged.
                    xdApplicationMetaData.locale = locale
                }
            } catch (e: Exception) {
                logger.error(e) { "Translation from $fromLocale to $locale failed" }
                // Falls back to the exception's text when it has no message, so a failure is not
                // reported as null, which means success.
                translationErrorMessage = e.message ?: e.toString()
            } finally {
                translationStatus = null
                // Cleared last, so isTranslationInProgress turns false only after the status and
                // error are final.
                targetLocale = null
            }
        }
    }

    override val isDefaultLocale: Boolean
        get() = isDefaultLocale(XdApplicationMetaData.getLocale())

    override fun isDefaultLocale(locale: Locale) = locale == ILocalizer.DEFAULT_LOCALE

    companion object : KLogging()
}
