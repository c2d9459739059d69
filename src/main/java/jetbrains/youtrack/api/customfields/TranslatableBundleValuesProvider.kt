package jetbrains.youtrack.api.customfields

import jetbrains.youtrack.api.l10n.TranslatableEnum

/**
 * Supplies the predefined bundle values whose names follow the server locale.
 */
interface TranslatableBundleValuesProvider {
    fun getValues(): Iterable<TranslatableEnum>
}
