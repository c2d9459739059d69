/*
 * Reads and writes a LocaleDescriptor's name through two invoke overloads; the setter accepts null
 * but throws on a non-string value. Also exposes a reference to UserGroup's name property.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor
import jetbrains.charisma.persistent.security.UserGroup

object NameProperty
{
	 operator fun invoke(receiver: Any?): Any? = (receiver as LocaleDescriptor).name
	 operator fun invoke(receiver: Any?, value: Any?) {
		(receiver as LocaleDescriptor).name = value as String?
	}
}

val GroupNameProperty = UserGroup::name
