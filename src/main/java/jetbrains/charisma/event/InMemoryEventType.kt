/*
 * Kinds of change recorded per target in EventExecutionData event lists.
 */
package jetbrains.charisma.event

enum class InMemoryEventType {
    ADD,
    REMOVE,
    MODIFY,
    MODIFY_PROPERTY,
    MODIFY_LINK,
    MODIFY_STUB
}
