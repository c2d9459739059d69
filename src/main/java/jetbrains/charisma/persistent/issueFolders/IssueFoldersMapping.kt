/*
 * Maps stored issue-folder entities to their wrapper classes. The mapping table pairs projects,
 * saved queries and tags with wrapper classes, and allTypes exposes those three classes. wrap
 * resolves an entity's model type, picks the matching class and wraps the entity through
 * XodusDatabase.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.Project
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel

import org.springframework.stereotype.Component

@Component("issueFoldersMapping")
class IssueFoldersMapping : TypeMapping {
  override val baseEntityType: XdEntityType<*>
    get() = XdIssueFolder

  override val baseType: Class<out DatabaseEntity>
    get() = IssueFolder::class.java

  val mapping: Map<XdEntityType<*>, Class<out IssueFolder>> = mapOf(
      XdProject to Project::class.java,
      XdSavedQuery to SavedQuery::class.java,
      XdIssueTag to IssueTag::class.java
  )

  override val allTypes = mapping.values.toSet()

  override fun wrap(it: Entity): IssueFolder {
    // Unknown entity types fall back to XdIssueFolder, which is not a key in mapping, so such
    // entities are wrapped as plain IssueFolder.
    val entityType = XdModel.get(it.type)?.entityType ?: XdIssueFolder
    val targetType = mapping.getOrDefault(entityType, IssueFolder::class.java)
    return XodusDatabase.wrap(targetType, it)
  }
}
