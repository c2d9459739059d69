/*
 * Base type for the grant actions that AccessGranter can offer.
 */
package jetbrains.jetpass.dao.access.view

sealed class AccessGrantOption
