/*
 * Supplies the sample JSON request body carrying the id of the group to add.
 */
package jetbrains.charisma.customfields.restdoc

internal val UserBundleCreateRequestBody: () -> String = {
    "{ \"id\" : \"3-5\" }"
}
