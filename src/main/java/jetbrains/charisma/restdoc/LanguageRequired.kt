/*
 * Reports the language property as required; the answer is constant true.
 */
package jetbrains.charisma.restdoc

object LanguageRequired : Function0<Boolean>
{
	 override operator fun invoke(): Boolean = true
}
