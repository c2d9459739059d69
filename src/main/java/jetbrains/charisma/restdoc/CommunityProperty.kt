/*
 * Reads the community flag from a receiver that must be a LocaleDescriptor; a null or other
 * receiver makes the cast throw.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor

object CommunityProperty : (Any?) -> Any?
{
	 override operator fun invoke(receiver: Any?): Any? = (receiver as LocaleDescriptor).community
}
