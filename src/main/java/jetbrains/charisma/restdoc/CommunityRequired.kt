/*
 * Marks the community property as required by returning constant true.
 */
package jetbrains.charisma.restdoc

object CommunityRequired : Function0<Boolean>
{
	 override operator fun invoke(): Boolean = true
}
