/*
 * ADMIN entries are hidden by FeatureList from users with neither read-project nor admin-read
 * permission.
 */
package jetbrains.youtrack.update

enum class FeatureType { COMMON, ADMIN }
