/*
 * Reports the name property as required by returning constant true.
 */
package jetbrains.charisma.restdoc

object NameRequired : Function0<Boolean>
{
	 override operator fun invoke(): Boolean = true
}
