package jetbrains.jetpass.api

/**
 * An item of the sign-in server, known by its id.
 */
interface IdItem {
    val id: String?
}
