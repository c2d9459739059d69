// Stands in for the REST library's parser of the `fields` request parameter: a tree of named fields with optional paging.
package jetbrains.gap.fields.query

/**
 * One level of a fields expression: the named sub-fields and the `$skip`/`$top` written at this level.
 */
class FieldNode(val fields: Map<String, FieldNode>, val skip: Int? = null, val top: Int? = null) {
    /**
     * The node of a named sub-field; an empty node when the field is not named.
     */
    fun getSubFieldQuery(name: String): FieldNode = fields[name] ?: FieldNode(emptyMap())

    override fun toString(): String {
        val items = fields.map { (name, node) -> if (node.fields.isEmpty() && node.skip == null && node.top == null) name else "$name($node)" } +
                listOfNotNull(skip?.let { "\$skip=$it" }, top?.let { "\$top=$it" })
        return items.joinToString(",")
    }
}

/**
 * A parsed fields expression such as `id,summary,project(id,name),comments($top=5,text,author(login))`.
 * Names are separated by commas; parentheses hold the sub-fields of a field; `$skip=N` and `$top=N`
 * among them page that field's values.
 */
class FieldsQuery private constructor(val rootNode: FieldNode) {
    companion object {
        fun parse(expression: String): FieldsQuery {
            val parser = Parser(expression)
            val root = parser.parseList()
            parser.skipSpaces()
            if (!parser.atEnd()) throw parser.error("unexpected '${parser.peek()}'")
            return FieldsQuery(root)
        }
    }

    private class Parser(val text: String) {
        var pos = 0

        fun atEnd() = pos >= text.length
        fun peek() = text[pos]
        fun skipSpaces() {
            while (!atEnd() && text[pos].isWhitespace()) pos++
        }

        fun error(message: String) = IllegalArgumentException("$message at position $pos in fields expression '$text'")

        fun parseList(): FieldNode {
            val fields = LinkedHashMap<String, FieldNode>()
            var skip: Int? = null
            var top: Int? = null
            do {
                skipSpaces()
                if (atEnd() || peek() == ')') break
                val name = parseName()
                skipSpaces()
                if (!atEnd() && peek() == '=' && (name == "\$skip" || name == "\$top")) {
                    pos++
                    skipSpaces()
                    val value = parseName().toIntOrNull() ?: throw error("a number expected after $name=")
                    if (name == "\$skip") skip = value else top = value
                } else if (!atEnd() && peek() == '(') {
                    pos++
                    val child = parseList()
                    skipSpaces()
                    if (atEnd() || peek() != ')') throw error("')' expected")
                    pos++
                    fields[name] = merge(fields[name], child)
                } else {
                    fields[name] = merge(fields[name], FieldNode(emptyMap()))
                }
                skipSpaces()
                if (atEnd() || peek() != ',') break
                pos++
            } while (true)
            return FieldNode(fields, skip, top)
        }

        private fun merge(old: FieldNode?, new: FieldNode): FieldNode =
                if (old == null) new else FieldNode(old.fields + new.fields, new.skip ?: old.skip, new.top ?: old.top)

        private fun parseName(): String {
            val start = pos
            while (!atEnd() && peek() !in ",()=" && !peek().isWhitespace()) pos++
            if (start == pos) throw error("a field name expected")
            return text.substring(start, pos)
        }
    }
}
