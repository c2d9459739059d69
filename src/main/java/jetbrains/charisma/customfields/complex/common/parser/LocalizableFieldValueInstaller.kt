/*
 * Registers localizable bundle values in a word-prefix tree so a query parser can find them by
 * their displayed text. Each value is keyed by the words of its presentation. When the locale is
 * not the default and the stored name differs from the presentation, a second entry is keyed by
 * the raw name, and removal mirrors this.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField
import jetbrains.charisma.parser.XdOptionKeyInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.parser.api.PrefixCollectionKey

import kotlinx.dnq.util.hasChanges

abstract class LocalizableFieldValueInstaller<T : XdLocalizableField>(treeKey: PrefixCollectionKey<in BaseFieldValue<T>, *>) : XdOptionKeyInstaller<T>(treeKey) {
    override fun getOption(entity: T): String = entity.presentation

    /**
     * Re-indexing is needed only when name, localizedName or bundle changed, since these are what
     * the tree keys depend on.
     */
    override fun requiresUpdate(old: T, current: T): Boolean {
        return old.hasChanges(XdLocalizableField::name) || old.hasChanges(XdLocalizableField::localizedName) || old.hasChanges(XdLocalizableField::bundle)
    }

    /**
     * Splits the presentation into words, each paired with a position, so that each word becomes a
     * separate prefix entry. The count starts at 0.
     */
    override fun getKey(entity: T): Iterable<Pair<String, Int>> {
        return PrefixTreeInstaller.splitWords(getOption(entity), 0)
    }

    override fun add(entity: T) {
        super.add(entity)
        // A subclass may return null here, in which case the name-keyed entry is not added.
        if (hasNotLocalizedName(entity)) {
            val unsuggestableValue = createUnsuggestableValue(entity)
            if (unsuggestableValue != null) {
                add(treeKey, entity.name, unsuggestableValue)
            }
        }
    }

    /**
     * The name comparison ignores case. For example, with a non-default locale, a name "open" and
     * a presentation "Open" count as equal, so no extra entry is made.
     */
    private fun hasNotLocalizedName(entity: T): Boolean = !localizationService.isDefaultLocale && !entity.name.equals(entity.presentation, true)
    abstract fun createUnsuggestableValue(entity: T): BaseFieldValue<T>?

    override fun remove(entity: T) {
        super.remove(entity)
        if (hasNotLocalizedName(entity)) {
            remove(treeKey, entity.name, createParamPredicate(entity))
        }
    }
}
