/*
 * Turns a query string, plus optional saved folders, into a tree of query nodes, together with the
 * sorts and errors found along the way. parse marks the context as parsing and narrows its
 * projects to those of the folders. It then runs one QueryReader over the words of the query and
 * joins the folders' nodes and the read tree under one AndNode. The reader is a recursive descent
 * over one shared cursor, pos: each read method starts at pos, moves it past what it consumed, and
 * returns a node or null. Words are matched to fields and values through the injected prefix
 * trees, longest run of words first.
 */
package jetbrains.youtrack.parser.impl

import jetbrains.charisma.keyword.PredefinedTextField
import jetbrains.charisma.keyword.predefinedFieldHas
import jetbrains.charisma.keyword.predefinedFieldSortBy
import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.search.FieldSort
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IParseResult
import jetbrains.youtrack.api.parser.LiteralUtils
import jetbrains.youtrack.api.parser.ParseError
import jetbrains.youtrack.api.parser.Parser
import jetbrains.youtrack.api.parser.Suggestable
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.parser.api.IWord
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.parser.api.WordType
import kotlinx.dnq.query.asIterable
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Parses search queries. A query is split into words; terms are joined by "and" (also when
 * nothing is written between them) and "or", and grouped by parentheses:
 * - "field: value, -value, low .. high" filters by values of a field, "-" leaving a value out;
 * - "#value", "-value" and a bare value name a value alone, which finds its field itself;
 * - "has: field", "sort by: field asc, field desc";
 * - any other word, or a "quoted phrase", searches the text of issues.
 * A value or field name of several words is matched as the longest run of words known to the
 * prefix trees; "{value with spaces}" gives it exactly.
 */
@Component("parser")
class QueryParser : Parser {

    @Autowired
    lateinit var prefixTrees: PrefixTreesImpl

    @Autowired
    lateinit var categoryTreeKey: CategoryTreeKey

    override fun parse(folders: List<XdIssueFolder>?, query: String?, context: IContext): IParseResult {
        // The previous activity is kept so that the finally block restores it even when reading
        // throws.
        val activity = context.currentActivity
        context.currentActivity = IContext.Activity.PARSING_QUERY
        try {
            // Only a non-empty folder list replaces the context's projects: the union of their
            // query projects, without duplicates. It is set before reading, so every lookup that
            // is passed the context sees it.
            if (!folders.isNullOrEmpty()) {
                context.contextProjects = folders.flatMap { it.queryProjects.asIterable() }.distinct()
            }
            // A null query reads as empty and gives a null root, which listOfNotNull then drops.
            val reader = QueryReader(query ?: "", context)
            val root = reader.read()
            val folderNodes = folders.orEmpty().map { FolderNode(it, this) }
            return ParseResultImpl(AndNode.of(folderNodes + listOfNotNull(root)), reader.sorts, reader.errors)
        } finally {
            context.currentActivity = activity
        }
    }

    /**
     * Holds the state of one parse; parse makes a new reader for each query.
     */
    private inner class QueryReader(private val text: String, private val context: IContext) {
        /**
         * White space is dropped but case is kept, and each word's startOffset still points into
         * text, which isAdjacent, phrase and the quote readers rely on.
         */
        private val words: List<IWord> = WordStringUtil.toWords(text, true, false)
        private var pos = 0
        val errors = ArrayList<ParseError>()
        val sorts = ArrayList<FieldSort>()
        /**
         * Caches getTreeKeys for each field, so a field's tree keys are computed once per query
         * however many values are looked up.
         */
        private val treeKeys = HashMap<IField, List<PrefixIterableKey<*>>>()

        /**
         * readOr stops at a word it cannot start with, such as a stray ")". That word is reported
         * and skipped so the loop always advances, and the terms read are joined by AND.
         */
        fun read(): QueryNode? {
            val terms = ArrayList<QueryNode>()
            while (pos < words.size) {
                readOr()?.let { terms += it }
                if (pos < words.size) {
                    error("Parser.unexpected_{0}", words[pos].text)
                    pos++
                }
            }
            return if (terms.isEmpty()) null else AndNode.of(terms)
        }

        private fun readOr(): QueryNode? {
            val alternatives = listOfNotNull(readAnd()).toMutableList()
            // "or" and "and" are keywords only as whole tokens, in any case. An empty alternative,
            // as in "a or or b", is left out.
            while (isKeyword(pos, "or")) {
                pos++
                readAnd()?.let { alternatives += it }
            }
            return if (alternatives.isEmpty()) null else OrNode.of(alternatives)
        }

        private fun readAnd(): QueryNode? {
            val terms = ArrayList<QueryNode>()
            // Stops at ")" or "or" so that the caller consumes them, and skips "and", which makes
            // it the same as writing nothing. Every branch of readTerm moves pos forward, which
            // keeps this loop from spinning.
            while (pos < words.size && !isPunctuation(pos, ")") && !isKeyword(pos, "or")) {
                if (isKeyword(pos, "and")) {
                    pos++
                    continue
                }
                readTerm()?.let { terms += it }
            }
            return if (terms.isEmpty()) null else AndNode.of(terms)
        }

        /**
         * A "-" negates only when the next word touches it, so in "a - b" the "-" is read as a
         * word that yields no node.
         */
        private fun readTerm(): QueryNode? {
            when {
                isPunctuation(pos, "(") -> {
                    pos++
                    val inner = readOr()
                    // An unclosed group is reported, but its content is still kept.
                    if (isPunctuation(pos, ")")) pos++ else error("Parser.missing_{0}", ")")
                    return inner
                }
                isPunctuation(pos, "-") && isAdjacent(pos + 1) -> {
                    pos++
                    return readTerm()?.let { NotNode(it) }
                }
                isPunctuation(pos, "#") -> {
                    pos++
                    val negative = isPunctuation(pos, "-") && isAdjacent(pos + 1)
                    if (negative) pos++
                    val value = readAloneValue(words.size) ?: return unknown("Parser.no_value_{0}")
                    return if (negative) NotNode(value) else value
                }
                isPunctuation(pos, "\"") -> return readQuoted()?.let { TextNode(it, phrase = true) }
            }
            // Example: in "foo State: Open", with State naming a field and "foo State" not, the
            // colon is at 2 and the field starts at 1. "foo" is then read as an alone value
            // limited to index 1, so it cannot swallow the field name.
            val fieldStart = nextFieldStart()
            if (fieldStart == pos) {
                return readFieldTerm()
            }
            val limit = fieldStart ?: words.size
            readAloneValue(limit)?.let { return it }
            if (isPunctuation(pos, "{")) {
                return readBraced()?.let { TextNode(it, phrase = true) }
            }
            // Fallback: a token becomes a plain text search, and a punctuation word is consumed
            // with no node.
            val word = words[pos++]
            return if (word.type == WordType.TOKEN) TextNode(word.text) else null
        }

        /**
         * "field: values", the name reaching from the current word to a colon.
         */
        private fun readFieldTerm(): QueryNode? {
            // nextFieldStart found a field name ending before this colon, so the colon exists and
            // fields is not empty.
            val colon = nextColon(pos)!!
            val fields = fieldsNamed(pos, colon - 1)
            val name = phrase(pos, colon - 1)
            pos = colon + 1
            // When the name matches several fields, the first decides between sort, has and text;
            // only value lists use them all.
            val field = fields.first()
            return when {
                // Sorts go to the sorts list and add no node to the tree.
                field == predefinedFieldSortBy -> {
                    readSortList()
                    null
                }
                field == predefinedFieldHas -> readHasList(name)
                field is PredefinedTextField -> readTextOf(field, name)
                else -> readValueList(fields, name)
            }
        }

        private fun readValueList(fields: List<IField>, name: String): QueryNode? {
            val positive = ArrayList<ValueChoice>()
            val negative = ArrayList<ValueChoice>()
            do {
                val exclude = isPunctuation(pos, "-") && isAdjacent(pos + 1)
                if (exclude) pos++
                if (atValueEnd(pos)) {
                    error("Parser.no_value_after_{0}", name)
                    break
                }
                // An unknown value turns the whole term into an ErrorNode. pos has already moved
                // past the bad value, so the words after it are read as new terms.
                val choices = readValueItem(fields, name) ?: return ErrorNode(name)
                (if (exclude) negative else positive) += choices
            } while (isPunctuation(pos, ",").also { if (it) pos++ })
            val terms = ArrayList<QueryNode>()
            // "State: Open, -Fixed" gives the AND of FieldNode(Open) and
            // NotNode(FieldNode(Fixed)).
            if (positive.isNotEmpty()) terms += FieldNode(positive)
            if (negative.isNotEmpty()) terms += NotNode(FieldNode(negative))
            return if (terms.isEmpty()) null else AndNode.of(terms)
        }

        private fun readValueItem(fields: List<IField>, name: String): List<ValueChoice>? {
            val start = pos
            val left = matchValue(start) { from, to -> fieldValues(fields, from, to) }
                    ?: return unknownValue(start, name)
            // matchValue returns the index of the last word it used, so pos moves just past it.
            pos = left.first + 1
            // valueEnd stops the left value before the dots, so "1..5", read as the words 1, ".",
            // "." and 5, splits into the bounds 1 and 5.
            if (isRange(pos)) {
                pos += 2
                val rightStart = pos
                val right = matchValue(rightStart) { from, to -> fieldValues(fields, from, to) }
                        ?: return unknownValue(rightStart, name)
                pos = right.first + 1
                // Bounds are paired only within the same field. A low bound with no high bound of
                // its field gives no choice, and an empty list adds nothing to the term.
                return left.second.flatMap { (field, low) ->
                    right.second.filter { it.first == field }.map { (_, high) -> ValueChoice(field, low, high) }
                }
            }
            return left.second.map { (field, value) -> ValueChoice(field, value) }
        }

        /**
         * The generic return type lets any caller return it directly. The error names the skipped
         * text and the field's name as written.
         */
        private fun <T> unknownValue(start: Int, name: String): T? {
            val end = skipValue(start)
            errors += ParseError(localizer.localizedMsg("Parser.no_value_{0}_in_field_{1}", phrase(start, end - 1), name))
            pos = end
            return null
        }

        private fun readHasList(name: String): QueryNode? {
            val terms = ArrayList<QueryNode>()
            do {
                val exclude = isPunctuation(pos, "-") && isAdjacent(pos + 1)
                if (exclude) pos++
                val field = readFieldName { it.isHas } ?: return ErrorNode(name)
                terms += if (exclude) NotNode(HasNode(field)) else HasNode(field)
            } while (isPunctuation(pos, ",").also { if (it) pos++ })
            return if (terms.isEmpty()) null else AndNode.of(terms)
        }

        private fun readSortList() {
            do {
                // An unknown field is reported and skipped; continue jumps to the comma check, so
                // the next item is still read.
                val field = readFieldName { it.isSort } ?: continue
                // asc gives true, desc gives false, and no keyword gives null, leaving the
                // FieldSort without a direction.
                val direction = when {
                    isKeyword(pos, LiteralUtils.asc) -> true
                    isKeyword(pos, LiteralUtils.desc) -> false
                    else -> null
                }
                if (direction != null) pos++
                sorts += FieldSort(field, direction)
            } while (isPunctuation(pos, ",").also { if (it) pos++ })
        }

        /**
         * Returns the first field matched by the longest run of words whose alias passes suits. On
         * failure it reports the first word, or the braces, and skips it.
         */
        private fun readFieldName(suits: (FieldAlias) -> Boolean = { true }): IField? {
            val start = pos
            val found = matchValue(start) { from, to -> fieldsNamed(from, to, suits) } ?: run {
                val end = skipValue(start)
                error("Parser.no_field_{0}", phrase(start, end - 1))
                pos = end
                return null
            }
            pos = found.first + 1
            return found.second.first()
        }

        /**
         * Takes one quoted or braced phrase, or else only the next single word; any further words
         * become separate terms.
         */
        private fun readTextOf(field: PredefinedTextField, name: String): QueryNode? = when {
            isPunctuation(pos, "\"") -> readQuoted()?.let { field.textNode(it, phrase = true) }
            isPunctuation(pos, "{") -> readBraced()?.let { field.textNode(it, phrase = true) }
            atValueEnd(pos) -> {
                error("Parser.no_value_after_{0}", name)
                null
            }
            else -> field.textNode(words[pos++].text, phrase = false)
        }

        /**
         * A value written alone, with the field it belongs to; values of the highest trees win.
         */
        private fun readAloneValue(limit: Int): QueryNode? {
            // limit keeps the run from reaching a field name that follows. Every field the value
            // is found for becomes one choice of a single FieldNode.
            val found = matchValue(pos, limit) { from, to -> aloneValues(from, to) } ?: return null
            pos = found.first + 1
            return FieldNode(found.second.map { (field, value) -> ValueChoice(field, value) })
        }

        /**
         * Reports key with the text of the word or braces at pos, then skips past them.
         */
        private fun <T> unknown(key: String): T? {
            val end = skipValue(pos)
            error(key, phrase(pos, end - 1))
            pos = end
            return null
        }

        /**
         * The longest run of words from [from] that [lookup] finds anything for, as the index of its
         * last word and what was found; a run in braces is taken whole.
         */
        private fun <T> matchValue(from: Int, limit: Int = words.size, lookup: (Int, Int) -> List<T>): Pair<Int, List<T>>? {
            if (from >= limit) return null
            if (isPunctuation(from, "{")) {
                // The closing brace is searched to the end of the words, not only up to limit.
                // Empty braces or a missing "}" match nothing.
                val close = (from + 1 until words.size).firstOrNull { isPunctuation(it, "}") } ?: return null
                if (close == from + 1) return null
                return lookup(from + 1, close - 1).takeIf { it.isNotEmpty() }?.let { close to it }
            }
            // Example: from 2 with valueEnd 14 gives last = min(14, 10) - 1 = 9, so the runs 2..9
            // down to 2..2 are tried, longest first, eight at most.
            val last = minOf(valueEnd(from, limit), from + MAX_WORDS) - 1
            for (to in last downTo from) {
                val found = lookup(from, to)
                if (found.isNotEmpty()) return to to found
            }
            return null
        }

        /**
         * Looks the run up under every tree key of each field, drops duplicates, and keeps a value
         * only if its field accepts it in this context.
         */
        private fun fieldValues(fields: List<IField>, from: Int, to: Int): List<Pair<IField, IFieldValue<*>>> {
            val key = KeyChars(CharIterableFactoryImpl.keyOf(words, from, to))
            return fields.flatMap { field ->
                keysOf(field).flatMap { valuesAt(it, key) }.distinct().filter { field.accepts(it, context) }.map { field to it }
            }
        }

        private fun aloneValues(from: Int, to: Int): List<Pair<IField, IFieldValue<*>>> {
            val key = KeyChars(CharIterableFactoryImpl.keyOf(words, from, to))
            // Only trees with a lookup location take part, tried group by group from the highest
            // location down. The first group that yields any accepted value is the whole answer,
            // so lower groups never compete. Each value names its own field through aloneField.
            return prefixTrees.entries.filter { it.lookupLocation != TreeKeyLocation.NONE }
                    .groupBy { it.lookupLocation }.entries.sortedByDescending { it.key }.asSequence()
                    .map { (_, entries) ->
                        entries.flatMap { valuesAt(it.key, key) }.distinct().mapNotNull { value ->
                            value.aloneField()?.takeIf { it.accepts(value, context) }?.let { it to value }
                        }
                    }
                    .firstOrNull { it.isNotEmpty() } ?: emptyList()
        }

        private fun valuesAt(treeKey: PrefixIterableKey<*>, key: KeyChars): List<IFieldValue<*>> {
            val iterator = prefixTrees.tree(treeKey).prefixIterator()
            // move fails when no path in the tree spells the key, which gives no values.
            if (!iterator.move(key)) return emptyList()
            // Values that do not fit the context are dropped, and so are Suggestable values that
            // are not primary; all other values are kept.
            return iterator.getValues(null).mapNotNull { treeValue(it) }.filter { it.fitsContext(context) && (it as? Suggestable)?.isPrimary() != false }.toList()
        }

        private fun fieldsNamed(from: Int, to: Int, suits: (FieldAlias) -> Boolean = { true }): List<IField> {
            val iterator = prefixTrees.tree(categoryTreeKey).prefixIterator()
            if (!iterator.move(KeyChars(CharIterableFactoryImpl.keyOf(words, from, to)))) return emptyList()
            // Only primary BaseFieldNode entries whose alias passes suits count, and each field
            // appears once.
            return iterator.getValues(null).filterIsInstance<BaseFieldNode<*>>().filter { it.isPrimary() && suits(it.fieldAlias) }.map { it.field }.distinct().toList()
        }

        private fun keysOf(field: IField): List<PrefixIterableKey<*>> = treeKeys.getOrPut(field) { field.getTreeKeys(context).toList() }

        /**
         * Where the field term after the current word begins: the first run of words before a colon
         * that names a field.
         */
        private fun nextFieldStart(): Int? {
            val colon = nextColon(pos) ?: return null
            // Start indices are tried from pos toward the colon, so the longest name ending just
            // before the colon wins.
            return (pos until colon).firstOrNull { fieldsNamed(it, colon - 1).isNotEmpty() }
        }

        private fun nextColon(from: Int): Int? {
            for (i in from until words.size) {
                // A colon right at from has no name before it, so it counts as none.
                if (isPunctuation(i, ":")) return if (i > from) i else null
                // Structure punctuation ends the search, so a colon behind a bracket, brace,
                // quote, "#" or comma belongs to a later term.
                if (words[i].type == WordType.PUNCTUATION && words[i].text in STRUCTURE) return null
            }
            return null
        }

        private fun readQuoted(): String? {
            val open = words[pos]
            val close = (pos + 1 until words.size).firstOrNull { isPunctuation(it, "\"") }
            if (close == null) {
                error("Parser.missing_{0}", "\"")
                pos = words.size
                // Without a closing quote, everything after the opening quote is the phrase, and
                // all remaining words are consumed.
                return text.substring(open.startOffset + 1).trim().takeIf { it.isNotEmpty() }
            }
            pos = close + 1
            // The phrase is cut from the original query by offsets, keeping its spacing and case;
            // a blank phrase gives null.
            return text.substring(open.startOffset + 1, words[close].startOffset).trim().takeIf { it.isNotEmpty() }
        }

        /**
         * Works like readQuoted, with braces in place of quotes.
         */
        private fun readBraced(): String? {
            val open = words[pos]
            val close = (pos + 1 until words.size).firstOrNull { isPunctuation(it, "}") }
            if (close == null) {
                error("Parser.missing_{0}", "}")
                pos = words.size
                return text.substring(open.startOffset + 1).trim().takeIf { it.isNotEmpty() }
            }
            pos = close + 1
            return text.substring(open.startOffset + 1, words[close].startOffset).trim().takeIf { it.isNotEmpty() }
        }

        /**
         * The index after a value that could not be found: after its braces, else after its first
         * word, the words after it being read as further terms.
         */
        private fun skipValue(from: Int): Int {
            if (isPunctuation(from, "{")) {
                return (from + 1 until words.size).firstOrNull { isPunctuation(it, "}") }?.plus(1) ?: words.size
            }
            return minOf(from + 1, words.size)
        }

        /**
         * The index at which a value beginning at [from] must end at the latest.
         */
        private fun valueEnd(from: Int, limit: Int): Int =
                (from until limit).firstOrNull { i ->
                    i > from && (isPunctuation(i, ",") || isPunctuation(i, ")") || isPunctuation(i, "(") || isRange(i) || isPunctuation(i, ":"))
                } ?: limit

        /**
         * A value cannot start at the end of the words, at a comma or at ")".
         */
        private fun atValueEnd(i: Int) = i >= words.size || isPunctuation(i, ",") || isPunctuation(i, ")")

        /**
         * The second dot must touch the first, but the first may follow white space: "1 ..5" is a
         * range, while "1. .5" is not.
         */
        private fun isRange(i: Int) = isPunctuation(i, ".") && isPunctuation(i + 1, ".") && isAdjacent(i + 1)

        private fun isPunctuation(i: Int, text: String) = i < words.size && words[i].type == WordType.PUNCTUATION && words[i].text == text

        private fun isKeyword(i: Int, keyword: String) = i < words.size && words[i].type == WordType.TOKEN && words[i].text.equals(keyword, ignoreCase = true)

        /**
         * Whether the word follows the one before it with no white space between.
         */
        private fun isAdjacent(i: Int): Boolean {
            if (i <= 0 || i >= words.size) return false
            val previous = words[i - 1]
            // Offsets in the original text still line up, because only white space words were
            // dropped.
            return words[i].startOffset == previous.startOffset + previous.text.length
        }

        /**
         * Cuts the original text from the start of word from to the end of word to; a reversed or
         * out-of-range run gives an empty string.
         */
        private fun phrase(from: Int, to: Int): String =
                if (from > to || from >= words.size) "" else text.substring(words[from].startOffset, words[to].startOffset + words[to].text.length)

        /**
         * Errors are collected rather than thrown, so one parse reports every problem and still
         * returns a tree.
         */
        private fun error(key: String, vararg args: Any?) {
            errors += ParseError(localizer.localizedMsg(key, *args))
        }
    }

    companion object {
        /**
         * The most words a value or field name is looked up with.
         */
        private const val MAX_WORDS = 8

        /**
         * Punctuation that ends the search for a colon; "-", "." and ":" are not in it.
         */
        private val STRUCTURE = setOf("(", ")", "#", "{", "}", "\"", ",")
    }
}
