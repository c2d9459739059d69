/*
 * Parses a query string into terms once, then tests items against a map of named filters. parse
 * splits the text into tokens and walks them with a single cursor. matches runs each term's filter
 * and turns the answer around for negated terms.
 */
package jetbrains.jetpass.dao.query.parser

import jetbrains.gap.filter.query.execute.ExecutionException

/**
 * A query of the sign-in server's items: terms joined by `and`, each `name: {value}` or
 * `name(arg: {value}, ...)`, maybe negated by `not`. An item matches when every term's filter
 * accepts it.
 */
class Query private constructor(private val terms: List<Term>) {
    private class Term(val negated: Boolean, val name: String, val args: Map<String, String>)

    /**
     * @throws QueryExecuteException if the query names a filter that [filters] has not
     */
    fun <T> matches(item: T, filters: Map<String, (T, Map<String, String>) -> Boolean>): Boolean = terms.all { term ->
        val filter = filters[term.name] ?: throw QueryExecuteException(ExecutionException("Unknown filter '${term.name}'"))
        /**
         * A negated term passes when its filter rejects: false != true is true, and true != true
         * is false.
         */
        filter(item, term.args) != term.negated
    }

    companion object {
        /**
         * Braced values are matched first, so `{a b}` stays one token, spaces and all. Any other
         * non-space character becomes a token of its own, which the parser then reports.
         */
        private val TOKEN = Regex("""\{[^}]*}|[\w.-]+|[():,]|\S""")

        /**
         * @throws QueryExecuteException if the query is malformed
         */
        fun parse(query: String): Query {
            val tokens = TOKEN.findAll(query).map { it.value }.toList()
            var position = 0
            fun next(): String = tokens.getOrNull(position++) ?: throw QueryExecuteException(ExecutionException("Unexpected end of query '$query'"))
            fun expect(token: String) {
                val found = next()
                if (found != token) throw QueryExecuteException(ExecutionException("Expected '$token' but found '$found' in query '$query'"))
            }
            fun value(): String = next().takeIf { it.startsWith("{") }?.removeSurrounding("{", "}")?.trim()
                    ?: throw QueryExecuteException(ExecutionException("Expected a {value} in query '$query'"))

            val terms = ArrayList<Term>()
            while (position < tokens.size) {
                if (terms.isNotEmpty()) expect("and")
                var name = next()
                val negated = name == "not"
                if (negated) name = next()
                val args = LinkedHashMap<String, String>()
                // This consumes either `(` or the `:` of the short form. Each branch checks which
                // one it got by looking one token back.
                if (next() == "(") {
                    do {
                        val arg = next()
                        expect(":")
                        args[arg] = value()
                    } while (next() == ",")
                    // The loop ends on the first token after a value that is not a comma, so that
                    // token must be the closing parenthesis.
                    if (tokens[position - 1] != ")") throw QueryExecuteException(ExecutionException("Expected ')' in query '$query'"))
                } else {
                    if (tokens[position - 1] != ":") throw QueryExecuteException(ExecutionException("Expected ':' after '$name' in query '$query'"))
                    // The short form stores its value under the term's own name: `user: {42}`
                    // gives args user=42.
                    args[name] = value()
                }
                terms.add(Term(negated, name, args))
            }
            return Query(terms)
        }
    }
}
