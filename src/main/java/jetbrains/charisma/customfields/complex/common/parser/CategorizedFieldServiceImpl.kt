/*
 * Looks up custom fields that are stored as nodes in a shared prefix tree, which is chosen by the
 * injected category tree key. findCategorizedField follows the tree along a prototype's name and
 * returns the field of the first node that belongs to that prototype. The two
 * getAccessibleFilterFields overloads share getFields, which scans the whole tree and keeps the
 * fields the user may read. They then narrow that result either by value type or by type name.
 * Every read goes through prefixTrees.read with the same key, so the key must be injected before
 * any call.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.getPermittedProjectCustomFields
import jetbrains.charisma.customfields.plugin.CategorizedFieldService
import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterable
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("categorizedFieldService")
class CategorizedFieldServiceImpl : CategorizedFieldService {

  /**
   * Selects which tree prefixTrees.read opens; reading it before injection makes lateinit throw.
   */
  @Autowired
  lateinit var categoryTreeKey: CategoryTreeKey

  override fun findCategorizedField(prototype: XdCustomFieldPrototype): IField? {
    // A removed prototype yields null without touching the tree.
    if (prototype.isRemoved) {
      return null
    }
    val customFieldName = prototype.name
    // Several fields can hang under the same name key, so a node matches only when its field's
    // prototype is this exact prototype; any other node type fails.
    val predicate = IPredicate { v ->
        (v as? CustomFieldNode)?.let {
          return@IPredicate (it.field as CategorizedCustomField).prototype == prototype
        }
        return@IPredicate false
    }
    val node = prefixTrees.read(categoryTreeKey) { prefixTree: PrefixIterable<BaseFieldNode<*>> ->
      val iterator = prefixTree.prefixIterator()
      // move returns false when the full name is not a path in the tree, and the lambda then
      // yields null.
      if (iterator.move(
          charIterableFactory
            .createCharSequenceIterable(customFieldName)
        )
      ) {
        // Only values stored at the node reached by the whole name are tested, not its
        // descendants.
        val values = iterator.getValues(predicate)
        return@read values.firstOrNull() as? CustomFieldNode
      }
      null
    }
    if (node != null) {
      return node.field as CategorizedCustomField
    }
    return null
  }

  override fun getAccessibleFilterFields(user: XdUser, valueType: String?, includeNonFilterFields: Boolean): Iterable<IField> {
    val result = getFields(user, includeNonFilterFields)
    // A null or empty valueType means no narrowing, so every readable field is returned.
    if (valueType == null || valueType.isEmpty()) {
      return result
    }
    // Fields without a prototype are always dropped once a value type is given.
    return result.filter { it.isPrototyped && it.customFieldPrototype?.toXd<XdCustomFieldPrototype>()?.type?.valueType == valueType }
  }

  override fun getAccessibleFilterFields(user: XdUser, valueTypes: Iterable<String>?, includeNonFilterFields: Boolean): Iterable<IField> {
    val result = getFields(user, includeNonFilterFields)
    // An empty iterable is treated like null; emptiness is checked through its iterator.
    if (valueTypes == null || !valueTypes.iterator().hasNext()) {
      return result
    }
    // Unlike the other overload, this compares the prototype type's name, not its valueType.
    return result.filter { it.isPrototyped && valueTypes.contains(it.customFieldPrototype?.toXd<XdCustomFieldPrototype>()?.type?.name) }
  }

  private fun getFields(user: XdUser, includeNonFilterFields: Boolean): Iterable<jetbrains.youtrack.api.parser.IField> {
    // A node passes only if it is a custom field node, it is filterable (or includeNonFilterFields
    // is set), and the user has UNSORTED_READ on at least one project field of its prototype.
    val predicate = IPredicate { node ->
          if (node !is CustomFieldNode) {
            return@IPredicate false
          }
          val categorizedCustomField = node.field as CategorizedCustomField
          return@IPredicate (includeNonFilterFields || categorizedCustomField.supportVisualFiltering())
              && (user.getPermittedProjectCustomFields(Security.CustomFieldsAccess.UNSORTED_READ, categorizedCustomField.prototype).isNotEmpty())
        }
    return prefixTrees.read(categoryTreeKey) { prefixTree: PrefixIterable<BaseFieldNode<*>> ->
      val iterator = prefixTree.prefixIterator()
      // The iterator is never moved, so descendants of the root cover the whole tree; a field
      // stored under several aliases appears once per alias, and distinct keeps one entry each.
      iterator.getDescendantValues(predicate).map { it.field }.distinct().asIterable()
    }
  }
}
