/*
 * Another constant predicate; invoke ignores context and returns true each time.
 */
package jetbrains.charisma.restdoc

internal object UpdatedAlwaysTrueSecond : () -> Boolean {

    override fun invoke() = true
}
