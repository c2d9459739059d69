package jetbrains.youtrack.core.security

/**
 * What is done to an entity. Together with the entity's type, an operation names the
 * [Permission] it needs (see [PermissionAux]).
 */
enum class Operation {
    READ,
    READ_BASIC,
    CREATE,
    UPDATE,
    DELETE,
    SHARE,
    LINK,
    PRIVATE_UPDATE,
    UPDATE_WATCHES,
    VIEW_WATCHERS,
    VIEW_VOTERS,
    UPDATE_NOT_OWN,
    DELETE_NOT_OWN
}
