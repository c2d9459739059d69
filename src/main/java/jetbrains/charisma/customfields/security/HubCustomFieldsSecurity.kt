/*
 * Joins the custom field access queries and the SecurityCache contract in one type.
 */
package jetbrains.charisma.customfields.security

import jetbrains.youtrack.core.security.SecurityCache

interface HubCustomFieldsSecurity : CustomFieldsSecurity, SecurityCache
