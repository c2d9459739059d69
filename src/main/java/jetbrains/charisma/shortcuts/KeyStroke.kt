/*
 * A keystroke whose description is a fixed string supplied at construction.
 */
package jetbrains.charisma.shortcuts

open class KeyStroke(name: String, override val description: String) : BaseKeyStroke(name)
