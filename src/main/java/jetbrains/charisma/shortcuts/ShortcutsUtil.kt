/*
 * Imports, exports and applies keyboard shortcut sets against the keystrokes held by keyContainer.
 * exportCurrent captures the live keystrokes together with the title of the current supplied set.
 * readShortcuts and validate parse JSON input. apply, applyDefault and applyCurrent all end in
 * applyConcrete, which merges shortcuts into the container by keystroke name. The
 * SuppliedShortcuts bean is always looked up by its class's simple name with the first letter
 * lowercased.
 */
package jetbrains.charisma.shortcuts

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.ssl.keystore.keyContainer
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.transactional
import java.io.InputStream
import java.util.Locale

object ShortcutsUtil {
  fun exportCurrent(): Shortcuts {
    val shortcuts = Shortcuts()
    // Only the title lookup runs inside the transaction. If the current set has a null title, the
    // title falls back to "".
    transactional {
      // The bean name is the class's simple name with a lowercase first letter
      shortcuts.title = SuppliedShortcuts::class.java.simpleName
        .replaceFirst(SuppliedShortcuts::class.java.simpleName.substring(0, 1), SuppliedShortcuts::class.java.simpleName
          .substring(0, 1).toLowerCase(Locale.ROOT)).let { (ServiceLocator.getBean(it) as SuppliedShortcuts).currentShortcutsJSON.title }
        ?: ""
    }
    shortcuts.shortcuts = keyContainer.keyStrokes.map {
      ShortcutsDecoderEncoder.getShortcut(it as BaseKeyStroke)
    }.toMutableList()
    return shortcuts
  }


  fun readShortcuts(data: InputStream?): Shortcuts {
    return ObjectMapper().readValue(data, Shortcuts::class.java)
  }

  /**
   * Each shortcut that decodes to a keystroke replaces any existing keystroke with the same name
   * and is then appended. Shortcuts that decode to null are skipped, and keystrokes not mentioned
   * stay unchanged. For example, existing [a, b] merged with incoming [b2] gives [a, b2].
   */
  private fun applyConcrete(shortcuts: Shortcuts) {
    val keys = keyContainer.keyStrokes
    shortcuts.shortcuts.forEach {
      ShortcutsDecoderEncoder.getLocalizedKeyStroke(it)?.let {
        keys.removeIf { ks -> ks.name == it.name }
        keys.add(it)
      }
    }
    // Writes the list back through the container's property setter after the in-place edits.
    keyContainer.keyStrokes = keys

  }

  fun applyDefault() {
    val defaults = Shortcuts()
    // Takes the title from the stored "Default" record. It throws if that title is null.
    defaults.title = getDefaultSuppliedShortcuts().json.title!!
    defaults.shortcuts = SuppliedShortcuts::class.java.simpleName
      .replaceFirst(SuppliedShortcuts::class.java.simpleName.substring(0, 1), SuppliedShortcuts::class.java.simpleName
        .substring(0, 1).toLowerCase(Locale.ROOT)).let { (ServiceLocator.getBean(it) as SuppliedShortcuts).defaultKeyStrokes.map { ShortcutsDecoderEncoder.getShortcut(it as BaseKeyStroke) }.toMutableList() }

    applyConcrete(defaults)
  }

  fun apply(data: InputStream) {
    applyConcrete(readShortcuts(data))
  }

  fun applyCurrent() {
    val def: XdShortcutsJson = SuppliedShortcuts::class.java.simpleName
      .replaceFirst(SuppliedShortcuts::class.java.simpleName.substring(0, 1), SuppliedShortcuts::class.java.simpleName
        .substring(0, 1).toLowerCase(Locale.ROOT)).let { (ServiceLocator.getBean(it) as SuppliedShortcuts).currentShortcutsJSON }
    // A current set that differs from the defaults record is applied from its stored content,
    // which must be non-null. Otherwise the supplied default keystrokes are used.
    if (def != SuppliedShortcuts::class.java.simpleName
        .replaceFirst(SuppliedShortcuts::class.java.simpleName.substring(0, 1), SuppliedShortcuts::class.java.simpleName
          .substring(0, 1).toLowerCase(Locale.ROOT)).let { (ServiceLocator.getBean(it) as SuppliedShortcuts).defaults }) {
      apply(def.data!!.content!!)
    } else {
      applyDefault()
    }
  }

  fun validate(name: String, dataStream: InputStream?): Shortcuts {
    // Only file names ending in ".json" are parsed. Any parse exception becomes a LogicException
    // whose localized text ends with the exception's message.
    if (name.endsWith(".json")) {
      try {
        return readShortcuts(dataStream)

      } catch (ioe: Exception) {
        throw LogicException(localizer.localizedMsg("ImportShortcutsDialog.JSON_file_is_not_valid") + ioe.message)
      }
    } else {
      throw LogicException(localizer.localizedMsg("ImportShortcutsDialog.Please_select_JSON_file_json"))
    }
  }
}
