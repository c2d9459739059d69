/*
 * Reads language from a LocaleDescriptor receiver; a null or other receiver makes the cast throw.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor

object LanguageProperty : (Any?) -> Any?
{
	 override operator fun invoke(receiver: Any?): Any? = (receiver as LocaleDescriptor).language
}
