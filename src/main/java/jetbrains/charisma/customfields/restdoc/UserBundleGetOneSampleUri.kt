/*
 * Supplies the sample URI that fetches user 1-4 from bundle 8-2 with an extended field list.
 */
package jetbrains.charisma.customfields.restdoc

internal val UserBundleGetOneSampleUri: () -> String = {
    "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-2/individuals/1-4?fields=name,id,login,guest,banned,online,email,ringId"
}
