/*
 * Singleton function object with no state; invoke takes no arguments and returns true.
 */
package jetbrains.charisma.customfields.restdoc

object ProjectFieldRestDocBuildNestedAlwaysTrue : kotlin.Function0<kotlin.Boolean> {
    override fun invoke(): kotlin.Boolean = true
}
