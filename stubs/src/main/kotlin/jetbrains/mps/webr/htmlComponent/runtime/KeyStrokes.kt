// Stands in for the web framework's keyboard shortcuts: key strokes, their keys per OS and browser.
package jetbrains.mps.webr.htmlComponent.runtime

import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.mps.webr.runtime.util.UserOS

interface IKeyStroke {
    val name: String
    val description: String
}

enum class KeyType { TRUE, FALSE, IGNORE }

class KeyCode {
    var code: Int = 0
    var name: String? = null
    var macName: String? = null
}

interface IKey {
    val alt: KeyType
    val ctrl: KeyType
    val meta: KeyType
    val shift: KeyType
    val keyCode: KeyCode
}

class Key : IKey {
    override var alt = KeyType.FALSE
    override var ctrl = KeyType.FALSE
    override var meta = KeyType.FALSE
    override var shift = KeyType.FALSE
    override var keyCode = KeyCode()
}

interface IKeyStrokeMapping {
    val key: IKey

    fun isApplicable(os: UserOS, browser: UserBrowser): Boolean
}

/**
 * A key for the listed OSes and browsers; a null entry, or an empty list, stands for any.
 */
class KeyStrokeMapping : IKeyStrokeMapping {
    var oses: List<UserOS?> = listOf(null)
    var browsers: List<UserBrowser?> = listOf(null)
    override var key = Key()

    override fun isApplicable(os: UserOS, browser: UserBrowser) =
            (oses.isEmpty() || null in oses || os in oses) && (browsers.isEmpty() || null in browsers || browser in browsers)
}
