/*
 * Builds the read-only sub-resource for a NotificationSettings property. It reads the
 * JabberSettings value from the parent and wraps it in an anonymous JabberSettingsResource that
 * also implements DelegateBasedSubResourceGetter.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter

import kotlin.reflect.KProperty1

object JabberSettingsResourceFactory : ReadOnlyResourceFactory<NotificationSettings, JabberSettings> {
    override fun getSubResourceForEntity(parent: NotificationSettings, property: KProperty1<NotificationSettings, JabberSettings>, filter: ((NotificationSettings, Any?) -> Boolean)?): Any {
        val settings = property.get(parent)
        return object : JabberSettingsResource(settings), DelegateBasedSubResourceGetter<JabberSettings> {
        }
    }
}
