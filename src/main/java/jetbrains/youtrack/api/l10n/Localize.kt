package jetbrains.youtrack.api.l10n

import java.util.Locale
import jetbrains.youtrack.core.l10n.localizer
import kotlin.properties.ReadOnlyProperty

/**
 * Message delegates: each gives a function that looks the message up when called, in the
 * logged-in user's locale (`localize…`), in the server locale (`localizeInServer…`) or in the
 * locale passed (`localizeInLocaleO`). The digit is the number of arguments.
 */
private fun <T> message(text: T) = ReadOnlyProperty<LocalizationMessagesContainer, T> { _, _ -> text }

fun localize0(key: String) = message { localizer.localizedMsg(key) }

fun localize1(key: String) = message { a: Any? -> localizer.localizedMsg(key, a) }

fun localize2(key: String) = message { a: Any?, b: Any? -> localizer.localizedMsg(key, a, b) }

fun localize3(key: String) = message { a: Any?, b: Any?, c: Any? -> localizer.localizedMsg(key, a, b, c) }

fun localizeInServer0(key: String) = message { localizer.localizedMsgInServerLocale(key) }

fun localizeInServer1(key: String) = message { a: Any? -> localizer.localizedMsgInServerLocale(key, a) }

fun localizeInServer2(key: String) = message { a: Any?, b: Any? -> localizer.localizedMsgInServerLocale(key, a, b) }

fun localizeInLocaleO(key: String) = message { locale: Locale -> localizer.getMsgInLocale(key, locale) }
