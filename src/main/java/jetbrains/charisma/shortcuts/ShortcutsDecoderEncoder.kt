/*
 * Converts between the Shortcuts JSON model and runtime key strokes, in both directions. Decoding
 * looks up an existing stroke by name and overwrites its mappings; encoding reads a stroke's
 * mappings back into variants. OS and browser names are lowercase in the model and are matched
 * against enum names in uppercase. Missing lists on one side become single null entries on the
 * other.
 */
package jetbrains.charisma.shortcuts

import java.util.Locale

import jetbrains.charisma.ssl.keystore.keyContainer
import jetbrains.mps.webr.htmlComponent.runtime.Key
import jetbrains.mps.webr.htmlComponent.runtime.KeyCode
import jetbrains.mps.webr.htmlComponent.runtime.KeyStrokeMapping
import jetbrains.mps.webr.htmlComponent.runtime.KeyType
import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.mps.webr.runtime.util.UserOS

object ShortcutsDecoderEncoder {
  fun getLocalizedKeyStroke(shc: Shortcuts.Shortcut): BaseKeyStroke? {
    // Returns null when keyContainer has no stroke with this name, so unknown shortcut names are
    // skipped rather than created. A stroke that is found is modified in place.
    val lks = keyContainer.getKeyStroke(shc.name) as BaseKeyStroke? ?: return null
    // Replaces the stroke's mappings with exactly one entry per variant that has a keyStroke.
    lks.mappings = shc.variants.mapNotNull { variant ->
      KeyStrokeMapping().apply {
        oses = variant.os?.takeIf { it.isNotEmpty() }
            ?.map { it.decodeOS() } ?: listOf(null)
        browsers = variant.browser?.takeIf { it.isNotEmpty() }
            ?.map { it.decodeBrowser() } ?: listOf(null)
        // A variant without a keyStroke returns null from mapNotNull and is dropped.
        key = variant.keyStroke?.let { ks ->
          Key().apply {
            alt = ks.alt.decodeKeyType()
            ctrl = ks.ctrl.decodeKeyType()
            meta = ks.meta.decodeKeyType()
            shift = ks.shift.decodeKeyType()
            keyCode = KeyCode().apply {
              code = ks.keyCode
              // A zero code leaves name and macName unset. Otherwise macName falls back to name,
              // e.g. a name "Enter" with no macName also gets macName "Enter".
              if (ks.keyCode != 0) {
                name = ks.name
                macName = ks.macName ?: name
              }
            }
          }
        } ?: return@mapNotNull null
      }
    }.toMutableList()
    return lks
  }

  fun getShortcut(lks: BaseKeyStroke): Shortcuts.Shortcut {
    return Shortcuts.Shortcut().apply {
      name = lks.name
      variants = lks.mappings.map { ksm ->
        Shortcuts.Variant().apply {
          // Null entries are dropped, so listOf(null) encodes as an empty list, which decodes back
          // to listOf(null).
          os = (ksm as KeyStrokeMapping).oses.mapNotNull { it?.toString()?.toLowerCase(Locale.ROOT) }.toMutableList()
          browser = (ksm as KeyStrokeMapping).browsers?.mapNotNull { it?.toString()?.toLowerCase(Locale.ROOT) }?.toMutableList()
          keyStroke = Shortcuts.KeyStroke().apply {
            alt = (ksm as KeyStrokeMapping).key.alt == KeyType.TRUE
            ctrl = (ksm as KeyStrokeMapping).key.ctrl == KeyType.TRUE
            meta = (ksm as KeyStrokeMapping).key.meta == KeyType.TRUE
            shift = (ksm as KeyStrokeMapping).key.shift == KeyType.TRUE
            keyCode = (ksm as KeyStrokeMapping).key.keyCode.code
            name = (ksm as KeyStrokeMapping).key.keyCode.name
            macName = (ksm as KeyStrokeMapping).key.keyCode.macName
          }
        }
      }.toMutableList()
    }
  }

  /**
   * valueOf throws on names that match no constant, and those names become UNKNOWN. Uppercasing
   * makes the match ignore case.
   */
  private fun String.decodeOS(): UserOS {
    return try {
      UserOS.valueOf(this.toUpperCase(Locale.ROOT))
    } catch (e: Exception) {
      UserOS.UNKNOWN
    }
  }

  private fun String.decodeBrowser(): UserBrowser {
    return try {
      UserBrowser.valueOf(this.toUpperCase(Locale.ROOT))
    } catch (e: Exception) {
      UserBrowser.UNKNOWN
    }
  }

  /**
   * Same mapping as asKeyType.
   */
  private fun Boolean.decodeKeyType() = if (this) KeyType.TRUE else KeyType.FALSE
}
