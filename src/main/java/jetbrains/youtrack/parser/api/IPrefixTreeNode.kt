package jetbrains.youtrack.parser.api

/**
 * The node of a prefix tree that a key ends in.
 */
interface IPrefixTreeNode
