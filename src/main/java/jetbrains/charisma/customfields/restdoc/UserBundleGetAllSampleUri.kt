/*
 * Supplies the sample URI that lists the individuals of bundle 8-2, asking only for the name, id
 * and login fields.
 */
package jetbrains.charisma.customfields.restdoc

internal val UserBundleGetAllSampleUri: () -> String = {
    "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-2/individuals?fields=name,id,login"
}
