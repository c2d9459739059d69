/*
 * Factory contract that supplies a QueryBuilder through createBuilder.
 */
package jetbrains.charisma.parser.search

interface QueryBuilderProvider {
    fun createBuilder(): QueryBuilder
}
