/*
 * A private function object that returns true on every call, visible only in this file.
 */
package jetbrains.charisma.restdoc

private object AlwaysTrueB : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
