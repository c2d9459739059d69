package jetbrains.youtrack.parser.api

/**
 * A node of the syntax tree of a parsed query.
 */
interface IAstNode
