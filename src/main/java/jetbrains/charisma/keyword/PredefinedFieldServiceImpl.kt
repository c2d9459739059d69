/*
 * Collects every PredefinedField bean and answers lookups by id or by name, plus typed, ordered
 * lists of fields. As a tree installer, it puts each name of each field into the shared prefix
 * tree under the category key, and it records the names it put. uninstall removes exactly the
 * recorded names, even after the field's names have changed. PredefinedFieldAliasesHolder swaps
 * names on a locale change by uninstalling every field and then reinstalling it, and it builds
 * each field's names from the message keyed by the field id.
 */
package jetbrains.charisma.keyword

import java.util.Locale
import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.api.parser.PredefinedFieldService
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.IPredicate
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The predefined fields; as an installer it puts their names in the tree of field names.
 */
@Component("predefinedFieldService")
class PredefinedFieldServiceImpl : PredefinedFieldService, IPrefixTreeInstaller {

    /**
     * Spring injects all PredefinedField beans here, including every one declared in
     * PredefinedFields.
     */
    @Autowired
    lateinit var fields: List<PredefinedField>

    @Autowired
    lateinit var categoryTreeKey: CategoryTreeKey

    override fun getOrdinal(): Int = 10

    /**
     * Linear search; if two fields share an id, the first in list order wins.
     */
    override fun findPredefinedField(id: String): IField? = fields.firstOrNull { it.uniqueId == id }

    /**
     * Only the given name is trimmed. It is compared, ignoring case, with the names of the current
     * server locale and the default-locale names appended to them.
     */
    override fun isPredefinedFieldName(name: String): Boolean =
            fields.any { field -> field.aliases.any { it.alias.equals(name.trim(), ignoreCase = true) } }

    /**
     * No predefined field filters before a value is chosen.
     */
    override val instantFields: Collection<IField> get() = emptyList()

    /**
     * A null types set allows every type. Fields built with isFilterField = false, such as folder,
     * similarTo, has and sortBy, appear only when includeNonFilterFields is true. The result is
     * sorted by ordinal.
     */
    override fun getFilterFields(types: Set<String>?, includeNonFilterFields: Boolean): Iterable<IField> =
            fields.filter { (types == null || it.type in types) && (includeNonFilterFields || it.isFilterField) }.sortedBy { it.ordinal }

    override fun install() {
        fields.forEach { install(it) }
    }

    /**
     * Remembers the names each field was put under. The aliases getter may already return another
     * locale's names when uninstall runs, so only this record lets uninstall find the old entries.
     */
    private val installed = java.util.concurrent.ConcurrentHashMap<PredefinedField, List<String>>()

    /**
     * Calling this again without uninstall replaces the record, while the names put before stay in
     * the tree.
     */
    fun install(field: PredefinedField) {
        val names = field.aliases.map { alias ->
            prefixTrees.putPrefix(categoryTreeKey, charIterableFactory.createCharSequenceIterable(alias.alias), BaseFieldNode(field, alias))
            alias.alias
        }
        installed[field] = names
    }

    fun uninstall(field: PredefinedField) {
        for (name in installed.remove(field).orEmpty()) {
            // The predicate removes only this field's nodes, so another field registered under the
            // same name keeps its entry. A field that was never installed removes nothing.
            prefixTrees.removePrefixes(categoryTreeKey, charIterableFactory.createCharSequenceIterable(name),
                    IPredicate { it is BaseFieldNode<*> && it.field == field })
        }
    }
}

/**
 * The names of predefined fields in a locale, from the messages "PredefinedField.<id>".
 */
@Component("predefinedFieldAliasesHolder")
class PredefinedFieldAliasesHolder : IPredefinedFieldAliasesHolder {

    /**
     * Swaps the names in the tree of field names for those of the locale; the fields name
     * themselves in the server locale, which changes along.
     */
    override fun updateAllFieldsToLocale(to: Locale) {
        // Throws ClassCastException if the registered service bean is of another class.
        val service = predefinedFieldService as PredefinedFieldServiceImpl
        // Every field is removed before any is put back, so no field is reinstalled while old
        // names of other fields are still in the tree.
        service.fields.forEach { service.uninstall(it) }
        service.fields.forEach { service.install(it) }
    }

    override fun getFieldAliasesInLocale(field: IField, locale: Locale): Iterable<FieldAlias> {
        if (field !is PredefinedField) {
            // Non-predefined fields keep their own names whatever the locale.
            return field.aliases
        }
        // parse numbers the non-empty names from 0, e.g. "reporter, reported by" gives 0 and 1,
        // and its FieldAlias.ALL mask is replaced by the field's aliasMask.
        return parse(localizer.getMsgInLocale("PredefinedField.${field.id}", locale))
                .map { FieldAlias(it.ordinal, it.alias, true, field.aliasMask) }
    }

    /**
     * Comma-separated names, e.g. "reporter, reported by".
     */
    override fun parse(aliasesString: String): Iterable<FieldAlias> =
            aliasesString.split(',').map { it.trim() }.filter { it.isNotEmpty() }
                    .mapIndexed { i, alias -> FieldAlias(i, alias, true, FieldAlias.ALL) }
}

val predefinedFieldAliasesHolder: IPredefinedFieldAliasesHolder
    get() = ServiceLocator.getBean("predefinedFieldAliasesHolder") as IPredefinedFieldAliasesHolder
