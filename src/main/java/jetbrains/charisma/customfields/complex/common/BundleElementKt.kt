@file:JvmName("BundleElementKt")

package jetbrains.charisma.customfields.complex.common

import java.util.Locale

import jetbrains.charisma.customfields.plugin.BundlesTranslator
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.l10n.ILocalizer

// Lower-cased default-locale presentations of all translatable bundle values
val translatedNamesSet: Set<String> by lazy(LazyThreadSafetyMode.PUBLICATION) {
    ((ServiceLocator.getBean("bundlesTranslator") as BundlesTranslator).translatableValuesProvider)
            .flatMap { provider ->
                provider.getValues().map { it.presentation(ILocalizer.DEFAULT_LOCALE).toLowerCase(Locale.ROOT) }
            }
            .distinct()
            .toSet()
}
