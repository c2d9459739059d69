/*
 * Supplies a check that takes no input and always returns true.
 */
package jetbrains.charisma.customfields.restdoc

internal object VersionBundleEnabledCheck : () -> Boolean { override fun invoke() = true }
