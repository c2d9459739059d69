/*
 * Supplies the sample URI that deletes group 3-5 from user bundle 8-2.
 */
package jetbrains.charisma.customfields.restdoc

internal val UserBundleDeleteSampleUri: () -> String = {
    "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-2/groups/3-5"
}
