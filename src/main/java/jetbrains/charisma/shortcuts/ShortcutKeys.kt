/*
 * Builds key-stroke definitions through a small builder: newKeyStroke creates a localized or plain
 * stroke, then runs the caller's block on it. Each bind call inside that block appends one
 * KeyStrokeMapping for a single OS and browser. The modifier constants are preset KeyKt values
 * with one flag set.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.IKeyStroke
import jetbrains.mps.webr.htmlComponent.runtime.Key
import jetbrains.mps.webr.htmlComponent.runtime.KeyCode
import jetbrains.mps.webr.htmlComponent.runtime.KeyStrokeMapping
import jetbrains.mps.webr.htmlComponent.runtime.KeyType
import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.mps.webr.runtime.util.UserOS

val SHIFT = KeyKt(shift = true)
val CTRL = KeyKt(ctrl = true)
val CMD = KeyKt(cmd = true)
val ALT = KeyKt(alt = true)

fun newKeyStroke(name: String, id: String, hasLocalization: Boolean = true, fn: BaseKeyStroke.() -> Unit): IKeyStroke {
  val stroke: BaseKeyStroke = if (hasLocalization) LocalizedKeyStroke(name, id) else KeyStroke(name, id)
  stroke.fn()
  return stroke
}

fun BaseKeyStroke.bind(os: UserOS? = null, browser: UserBrowser? = null, key: String) {
  // The key name is looked up in KeyList.mapping; an unknown name throws IllegalStateException as
  // soon as bind invokes the factory.
  this.bind(os, browser) { KeyKt(KeyList.mapping[key] ?: throw IllegalStateException(), key, null) }
}

fun BaseKeyStroke.bind(os: UserOS? = null, browser: UserBrowser? = null, keyFactory: () -> KeyKt) {
  this.mappings.add(KeyStrokeMapping().apply {
    // Each argument is wrapped in a one-element list, so a null OS or browser is stored as
    // listOf(null). This is the same shape the decoder builds for variants with no OS or browser.
    this.browsers = listOf(browser)
    this.oses = listOf(os)
    this.key = keyFactory().let { shortcutKey ->
      Key().apply {
        this.ctrl = shortcutKey.ctrl.asKeyType()
        // The cmd flag is stored as the runtime key's meta modifier.
        this.meta = shortcutKey.cmd.asKeyType()
        this.shift = shortcutKey.shift.asKeyType()
        this.alt = shortcutKey.alt.asKeyType()
        this.keyCode = KeyCode().apply {
          // The factory's key must have a button: its first element becomes the key name and its
          // second the numeric code.
          this.code = shortcutKey.button!!.second
          this.name = shortcutKey.button!!.first
          this.macName = shortcutKey.macName
        }
      }
    }
  })
}

fun Boolean.asKeyType(): KeyType = if (this) KeyType.TRUE else KeyType.FALSE
