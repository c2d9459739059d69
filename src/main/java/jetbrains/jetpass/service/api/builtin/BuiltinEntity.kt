package jetbrains.jetpass.service.api.builtin

/**
 * The types of items that built-in permissions are about.
 */
enum class BuiltinEntity {
    ORGANIZATION, PROJECT, ROLE, USER, USER_GROUP
}
