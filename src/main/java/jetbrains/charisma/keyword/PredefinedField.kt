/*
 * Builds the base predefined field and its user, date and text kinds, which the query parser uses
 * to filter, match, sort and set issues. The base class reads its names from localized messages
 * through predefinedFieldAliasesHolder and caches them per server locale. Its filter and
 * matchesIssue return null; the subclasses answer from functions passed in when the beans are
 * created. User fields turn a value into a list of users and join per-user queries. Date fields
 * act only on DatePeriod values, and "has" for dates and texts scans every issue in memory through
 * PredefinedUserField.scan.
 */
package jetbrains.charisma.keyword

import java.util.Locale
import jetbrains.charisma.parser.dateFieldService
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.AliasFlag
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IMyFieldValue
import jetbrains.youtrack.api.parser.additionalTreeKeysProvider
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.impl.CommandList
import jetbrains.youtrack.parser.impl.TextNode
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.union

/**
 * A field every issue has, e.g. "project" or "created". Its names are the comma-separated words
 * of the message "PredefinedField.<id>", the first one shown; the names of the default locale are
 * understood in any locale. A value the field does not handle itself filters by itself
 * ([jetbrains.charisma.parser.filter.PredefinedFieldValue]).
 */
open class PredefinedField(
        val id: String,
        val type: String,
        override val ordinal: Int,
        flags: Array<AliasFlag>,
        override val isMultivalue: Boolean = false,
        val isFilterField: Boolean = true,
        private val treeKeys: () -> List<PrefixIterableKey<*>> = { emptyList() }
) : BaseField() {

    // PRESENTATION is added to whatever flags the constructor gets, so every mask built from this
    // field carries it. The holder stamps this mask on the locale's own names, and the aliases
    // getter stamps it on the default-locale names it appends.
    val aliasMask: Int = AliasFlag.toMask(*flags, AliasFlag.PRESENTATION)

    // Caches the names together with the locale they were built for, so a change of server locale
    // is noticed on the next read. Volatile makes a new pair visible to other threads; two threads
    // may both rebuild the list, and the last write wins.
    @Volatile
    private var localized: Pair<Locale, List<FieldAlias>>? = null

    override val uniqueId: String get() = id

    // Throws NoSuchElementException if neither the server locale nor the default locale yields any
    // name for this id.
    override val presentation: String get() = aliases.first().alias

    override val aliases: List<FieldAlias>
        get() {
            // The locale is read on every call, so switching the server locale rebuilds the names
            // lazily with no explicit reset.
            val locale = localizer.serverLocale
            localized?.takeIf { it.first == locale }?.let { return it.second }
            val names = predefinedFieldAliasesHolder.getFieldAliasesInLocale(this, locale).toList()
            // Default-locale names whose text matches a local name, ignoring case, are dropped,
            // and the rest are renumbered after the local ones with false as the third argument.
            // Example: local "reporter, author" gives ordinals 0 and 1, and default "reporter,
            // reported by" keeps only "reported by", whose ordinal becomes 1 + 2 = 3.
            val defaults = predefinedFieldAliasesHolder.getFieldAliasesInLocale(this, ILocalizer.DEFAULT_LOCALE)
                    .filter { default -> names.none { it.alias.equals(default.alias, ignoreCase = true) } }
                    .map { FieldAlias(it.ordinal + names.size, it.alias, false, aliasMask) }
            return (names + defaults).also { localized = locale to it }
        }

    override val isPredefined: Boolean get() = true

    // The lambda runs on every call, so beans it looks up are resolved late. Duplicates between
    // the two sources are kept here; PredefinedUserField removes them.
    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> = treeKeys() + additionalTreeKeysProvider.getTreeKeys(this, ctx)

    // Null means this field does not turn the value into a query itself; subclasses and anonymous
    // overrides in PredefinedFields return a query.
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? = null

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? = null

    /**
     * Sets the value by the command it makes, e.g. adds the tag.
     */
    override fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean {
        // Only values that can make a command executor are handled; any other value leaves the
        // issue untouched and returns false.
        val factory = value as? ICommandExecutorFactory ?: return false
        if (!factory.canCreateExecutor(context, null, this, false)) return false
        // Each call builds the executor over a fresh, empty CommandList. A factory that yields no
        // executor also gives false.
        val executor = factory.create(CommandList(), null, this, context) ?: return false
        executor.execute(issue)
        return true
    }

    // Flag presets passed as the flags argument; aliasMask adds PRESENTATION to each of them.
    companion object {
        val FILTER = arrayOf(AliasFlag.FILTER)
        val FILTER_SORT = arrayOf(AliasFlag.FILTER, AliasFlag.SORT)
        val FILTER_HAS = arrayOf(AliasFlag.FILTER, AliasFlag.HAS)
        val ALL = arrayOf(AliasFlag.FILTER, AliasFlag.HAS, AliasFlag.SORT)
    }
}

/**
 * A field of users who did something to an issue, e.g. "reporter: me": a user value stands for
 * the user, "me" for the user the query runs for, a group for its users.
 */
open class PredefinedUserField(
        id: String,
        ordinal: Int,
        val issuesOf: (XdUser) -> XdQuery<XdIssue>,
        val holds: (XdIssue, XdUser) -> Boolean,
        treeKeys: () -> List<PrefixIterableKey<*>> = { emptyList() }
) : PredefinedField(id, "user", ordinal, PredefinedField.FILTER, treeKeys = treeKeys), IUserField {

    // Joins the user keys of IUserField with this field's own keys, the IUserField ones first, and
    // drops keys that are equal.
    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> =
            (super<IUserField>.getTreeKeys(ctx) + super<PredefinedField>.getTreeKeys(ctx)).distinct()

    override fun getCommandTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> =
            (super<IUserField>.getCommandTreeKeys(ctx) + super<PredefinedField>.getTreeKeys(ctx)).distinct()

    // A "me" value is checked first, so it maps to the querying user whatever its fieldValue
    // holds. A group expands to its users, and any other value gives null, which callers pass on
    // as "not handled".
    private fun usersOf(value: IFieldValue<*>, me: XdUser): List<XdUser>? = when {
        value is IMyFieldValue<*> -> listOf(me)
        else -> when (val entity = value.fieldValue) {
            is XdUser -> listOf(entity)
            is XdUserGroup -> entity.users.toList()
            else -> null
        }
    }

    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val users = usersOf(value, me) ?: return null
        // Each user's issue query is joined with union. Example: a group of A and B gives
        // issuesOf(A) union issuesOf(B). An empty group gives an empty list, so reduceOrNull
        // yields null and the result is an empty query, not null.
        return users.map(issuesOf).reduceOrNull { a, b -> a union b } ?: XdIssue.emptyQuery()
    }

    // A null or unhandled value gives null. An empty group gives false, because any over an empty
    // list is false.
    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? =
            value?.let { usersOf(it, me) }?.any { holds(issue, it) }

    // Loads every issue, tests each one in memory and wraps the matches in a query. The cost grows
    // with the total number of issues, and the result is a snapshot taken at call time.
    companion object {
        /**
         * The issues [holds] is true for, looked over one by one.
         */
        fun scan(holds: (XdIssue) -> Boolean): XdQuery<XdIssue> = XdIssue.query(XdIssue.all().asSequence().filter(holds).toList())
    }
}

/**
 * A date of issues, e.g. "created: Today" or "updated: 2020-01 .. 2020-03"; [dateOf] gives the
 * dates of an issue, [query] the issues with a date in a period.
 */
open class PredefinedDateField(
        id: String,
        ordinal: Int,
        flags: Array<AliasFlag>,
        private val query: (DatePeriod) -> XdQuery<XdIssue>,
        val datesOf: (XdIssue) -> Sequence<Long?>,
        private val sort: ((XdQuery<XdIssue>, Boolean) -> XdQuery<XdIssue>)? = null
) : PredefinedField(id, "date", ordinal, flags, treeKeys = { DATE_TREES.map { ServiceLocator.getBean(it) as PrefixIterableKey<*> } }) {

    // Values other than DatePeriod give null, leaving them to other handling.
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? =
            (value.fieldValue as? DatePeriod)?.let(query)

    // An issue matches when any one of its dates lies in the period, so for comment dates a single
    // comment is enough.
    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? =
            (value?.fieldValue as? DatePeriod)?.let { period -> datesOf(issue).any { period.matches(it) } }

    // Null from createRangeDatePeriod, when no period can be made from the two bounds, is passed
    // on as null.
    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? =
            dateFieldService.createRangeDatePeriod(leftBound, rightBound)?.let(query)

    override fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean? =
            dateFieldService.createRangeDatePeriod(leftBound, rightBound)?.let { period -> datesOf(issue).any { period.matches(it) } }

    override fun getFieldValuesComparator(): Comparator<in IFieldValue<*>> = dateFieldService.getDateRangeComparator()

    override fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>? = PredefinedUserField.scan { matchesHasField(it, context, me) }

    // An issue has the field when at least one of its dates is non-null; an issue with no comments
    // has no dates at all.
    override fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser): Boolean = datesOf(issue).any { it != null }

    // Without a sort function the query is returned in its given order.
    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> = sort?.invoke(issues, asc) ?: issues

    override fun isDefaultAscSorting(): Boolean = false

    companion object {
        /**
         * Bean names of the date tree keys, looked up each time the treeKeys lambda passed to the
         * base class runs.
         */
        private val DATE_TREES = listOf("datePeriodTreeKey", "dateTimeTreeKey", "relativeDateTreeKey", "openRangeTreeKey")
    }
}

/**
 * A text of issues, e.g. "summary: login"; the parser reads its value as text.
 */
open class PredefinedTextField(id: String, ordinal: Int, private val textOf: (XdIssue) -> String?) :
        PredefinedField(id, "text", ordinal, PredefinedField.ALL) {

    /**
     * Passes textOf on, so the node can read the same text from each issue that this field uses.
     */
    fun textNode(text: String, phrase: Boolean) = TextNode(text, phrase, this, textOf)

    override fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>? = PredefinedUserField.scan { matchesHasField(it, context, me) }

    /**
     * Null, empty and whitespace-only texts all count as having no value.
     */
    override fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser): Boolean = !textOf(issue).isNullOrBlank()
}
