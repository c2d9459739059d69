package jetbrains.youtrack.api.l10n

import java.util.Locale
import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * The server locale: checks it at start and switches it, translating the stored names with every
 * [ITranslator] bean.
 */
interface LocalizationService {
    /**
     * Makes sure the stored server locale is one the localizer knows (the default one when none is
     * stored).
     */
    fun init()

    /**
     * Starts translating the stored names from the server locale into [locale] in the background;
     * the server locale becomes [locale] when that has finished.
     */
    fun changeLocale(locale: Locale)

    val isTranslationInProgress: Boolean

    /**
     * The locale being translated to, while a translation runs.
     */
    val targetLocale: Locale?

    /**
     * What the running translation is doing.
     */
    val translationStatus: String?

    fun setTranslationStatus(status: String)

    /**
     * Why the last translation failed; null when it succeeded.
     */
    val translationErrorMessage: String?

    /**
     * Whether the server locale is the default one.
     */
    val isDefaultLocale: Boolean

    fun isDefaultLocale(locale: Locale): Boolean
}

val localizationService: LocalizationService
    get() = ServiceLocator.getBean("localizationService") as LocalizationService

@JvmName("localizationServiceBean")
fun getLocalizationService() = localizationService
