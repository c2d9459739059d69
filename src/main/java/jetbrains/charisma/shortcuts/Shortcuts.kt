/*
 * Jackson data model of a titled shortcut set, where each named shortcut has variants that pair
 * one key stroke with OS and browser name lists. JsonPropertyOrder fixes the field order in the
 * serialized output.
 */
package jetbrains.charisma.shortcuts

import com.fasterxml.jackson.annotation.JsonPropertyOrder

@JsonPropertyOrder("title", "shortcuts")
class Shortcuts {
  lateinit var title: String
  lateinit var shortcuts: MutableList<Shortcut>

  @JsonPropertyOrder("name", "variants")
  class Shortcut {
    lateinit var name: String
    lateinit var variants: MutableList<Variant>
  }

  @JsonPropertyOrder("keyStroke", "os", "browser")
  class Variant {
    var keyStroke: KeyStroke? = null
    /**
     * Lowercase OS names; on decoding, a null or empty list becomes an unrestricted single null
     * entry.
     */
    var os: MutableList<String>? = null
    var browser: MutableList<String>? = null
  }

  @JsonPropertyOrder("alt", "ctrl", "meta", "shift", "keyCode", "name", "macName")
  class KeyStroke {
    var alt: Boolean = false
    var ctrl: Boolean = false
    var meta: Boolean = false
    var shift: Boolean = false
    /**
     * Zero makes the decoder skip name and macName.
     */
    var keyCode: Int = 0
    var name: String? = null
    var macName: String? = null
  }
}
