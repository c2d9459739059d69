/*
 * Builds the read-only email settings sub-resource of NotificationSettings by reading the property
 * from the parent. It returns an anonymous EmailSettingsResource that also implements
 * DelegateBasedSubResourceGetter; the filter argument is ignored.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter

import kotlin.reflect.KProperty1

object EmailSettingsResourceFactory : ReadOnlyResourceFactory<NotificationSettings, EmailSettings> {
    override fun getSubResourceForEntity(
            parent: NotificationSettings,
            property: KProperty1<NotificationSettings, EmailSettings>,
            filter: ((NotificationSettings, Any?) -> Boolean)?
    ): Any {
        return object : EmailSettingsResource(property(parent)), DelegateBasedSubResourceGetter<EmailSettings> {
        }
    }
}
