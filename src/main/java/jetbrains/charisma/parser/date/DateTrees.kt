/*
 * Registers the prefix trees the query parser uses to read and complete dates. DateTreesCreator
 * fills a mutable tree with every named period, keyed by its name in two locales, and adds a
 * read-only WrittenDates iterable for dates typed out. The three Spring keys identify trees; this
 * code puts no tree under RelativeDateTreeKey. WrittenDates parses whatever characters its
 * iterator has been fed and yields at most one DatePeriodValue.
 */
package jetbrains.charisma.parser.date

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.CharIterable
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.filterWith
import jetbrains.youtrack.parser.impl.PrefixTree
import org.joda.time.DateTime
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The key of the tree of named periods, e.g. "Today".
 */
@Component("datePeriodTreeKey")
class DatePeriodTreeKey : IdentityPrefixCollectionKey<IFieldValue<*>>

/**
 * The key of the dates written out, e.g. "2020-01-31".
 */
@Component("dateTimeTreeKey")
class DateTimeTreeKey : PrefixIterableKey<IFieldValue<*>>

/**
 * The key of dates relative to the current one; no tree of them is kept.
 */
@Component("relativeDateTreeKey")
class RelativeDateTreeKey : PrefixIterableKey<IFieldValue<*>>

/**
 * Adds the tree of named periods, by their names in the server locale and the default one, and
 * the tree that reads written dates.
 */
@Component
class DateTreesCreator : IPrefixTreeCreator {
    override val ordinal: Int = 70

    @Autowired
    lateinit var datePeriodTreeKey: DatePeriodTreeKey

    @Autowired
    lateinit var dateTimeTreeKey: DateTimeTreeKey

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        val periods = PrefixTree<IFieldValue<*>>()
        for (kind in NamedDatePeriod.Kind.values()) {
            val period = NamedDatePeriod(kind)
            val value = DatePeriodValue(period)
            // When the server locale equals the default, the set holds one locale and each name is
            // added once. Otherwise both localized names lead to the same value.
            setOf(localizer.serverLocale, ILocalizer.DEFAULT_LOCALE).forEach { periods.addValue(period.nameInLocale(it), value) }
        }
        trees.putTree(datePeriodTreeKey, periods, TreeKeyLocation.NORMAL, TreeKeyLocation.NORMAL, null)
        // WrittenDates holds no entries; each lookup parses the text it has been given.
        trees.putReadOnlyTree(dateTimeTreeKey, WrittenDates(), TreeKeyLocation.NONE, TreeKeyLocation.NONE, null)
    }
}

/**
 * Reads "yyyy-MM-dd" and "yyyy-MM" as the day or month they name.
 */
class WrittenDates : PrefixIterable<IFieldValue<*>> {
    override fun prefixIterator(): PrefixIterator<IFieldValue<*>> = object : PrefixIterator<IFieldValue<*>> {
        // Holds every character moved through so far and is never cleared, so each iterator
        // follows a single prefix.
        private val text = StringBuilder()

        override fun move(step: CharIterable): Boolean {
            step.forEach { text.append(it) }
            // Moving goes on while the text could still become a date: at most 10 characters, the
            // length of yyyy-MM-dd, made only of digits and hyphens. "2020-01-31" passes, while
            // "2020-01-311" and "2020/01" stop.
            return text.length <= 10 && text.all { it.isDigit() || it == '-' }
        }

        // Yields nothing until the text is a whole valid day or month. The predicate then filters
        // that single value.
        override fun getValues(predicate: IPredicate?): Sequence<IFieldValue<*>> =
                listOfNotNull(period(text.toString())?.let { DatePeriodValue(it) }).asSequence().filterWith(predicate)

        // Longer text is never offered, so the descendants are just this text's own value.
        override fun getDescendantValues(predicate: IPredicate?): Sequence<IFieldValue<*>> = getValues(predicate)
    }

    private fun period(text: String): DatePeriod? {
        val zone = NamedDatePeriod(NamedDatePeriod.Kind.TODAY).currentTimeZone
        val day = DAY.matchEntire(text)
        if (day != null) {
            val (y, m, d) = day.destructured
            // Joda throws for impossible dates such as 2020-02-30 or month 13, and runCatching
            // turns that into no period.
            val start = runCatching { DateTime(y.toInt(), m.toInt(), d.toInt(), 0, 0, zone) }.getOrNull() ?: return null
            // The name is the text as typed, so "2020-1-5" keeps that form while covering 5
            // January 2020.
            return WrittenDatePeriod(text, start, start.plusDays(1))
        }
        // MONTH is tried only after DAY fails. matchEntire needs the whole text, so "2020-01-3" is
        // read as a day and "2020-01" as a month.
        val month = MONTH.matchEntire(text) ?: return null
        val (y, m) = month.destructured
        val start = runCatching { DateTime(y.toInt(), m.toInt(), 1, 0, 0, zone) }.getOrNull() ?: return null
        return WrittenDatePeriod(text, start, start.plusMonths(1))
    }

    companion object {
        /**
         * Month and day may have one or two digits; the year must have exactly four.
         */
        private val DAY = Regex("(\\d{4})-(\\d{1,2})-(\\d{1,2})")
        private val MONTH = Regex("(\\d{4})-(\\d{1,2})")
    }
}
