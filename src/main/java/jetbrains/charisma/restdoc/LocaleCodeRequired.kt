/*
 * Reports the locale code property as required by returning constant true.
 */
package jetbrains.charisma.restdoc

object LocaleCodeRequired : Function0<Boolean>
{
	 override operator fun invoke(): Boolean = true
}
