/*
 * A visibility predicate for the license section that returns true on every call.
 */
package jetbrains.charisma.restdoc

internal object LicenseSectionVisible : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
