/*
 * Zero-argument function object whose invoke always returns true, with no inputs or state.
 */
package jetbrains.charisma.restdoc

import kotlin.jvm.internal.Lambda

internal object LicenseErrorFirstTrue : Lambda<Boolean>(0), () -> Boolean {
    override fun invoke(): Boolean { return true; }
}
