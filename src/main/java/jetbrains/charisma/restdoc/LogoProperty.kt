/*
 * Read-only reference to AppearanceSettings.logo; the descriptor names a Logo return type, and no
 * setter is defined.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.AppearanceSettings
import kotlin.jvm.internal.PropertyReference1Impl

internal object LogoProperty : PropertyReference1Impl(AppearanceSettings::class.java, "logo", "getLogo()Ljetbrains/charisma/persistent/globalSettings/Logo;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as AppearanceSettings).logo
}
