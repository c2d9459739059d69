/*
 * Reads the locale field of a LocaleDescriptor receiver; a null or other receiver makes the cast
 * throw.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor

object LocaleCodeProperty : (Any?) -> Any?
{
	 override operator fun invoke(receiver: Any?): Any? = (receiver as LocaleDescriptor).locale
}
