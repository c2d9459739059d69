/*
 * Supplies the constant display title for the groups schema.
 */
package jetbrains.charisma.customfields.restdoc

internal object GroupsSchemaTitle : () -> String {
    override fun invoke(): String {
        return "Groups in the User Bundle"
    }
}
