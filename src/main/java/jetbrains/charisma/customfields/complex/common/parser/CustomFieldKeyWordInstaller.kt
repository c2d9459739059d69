/*
 * Keeps the shared prefix tree in step with the custom field prototypes of one CustomFieldType.
 * install loads every existing prototype of that type, and listen subscribes this object to
 * prototype changes. After that, the async callbacks add, re-insert or re-order fields, but only
 * once the trees are initialised. Each alias of a field becomes its own CustomFieldNode. Removal
 * deletes by alias, name and localized name, and matches on the prototype so that other fields
 * under the same key stay. Subclasses supply toField.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.prototypes
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.plugin.categorizedFieldService
import jetbrains.charisma.parser.FieldKeyWordInstaller
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.dnq.transientChangesMultiplexer
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable

/**
 * The tree key is fetched from the service locator while the superclass is constructed, so the
 * bean must already exist.
 */
abstract class CustomFieldKeyWordInstaller<F : CategorizedCustomField>(private val customFieldType: CustomFieldType<*, *>)
  : FieldKeyWordInstaller<F, XdCustomFieldPrototype>(getCategoryTreeKey()), CustomFieldInstaller {

  override fun getFilterField(prototype: XdCustomFieldPrototype): IField? {
    return toField(prototype)
  }

  protected abstract fun toField(entity: XdCustomFieldPrototype): F

  override fun install() {
    // Adds every prototype of this installer's type.
    for (it in customFieldType.prototypes.asIterable()) {
      add(it)
    }
  }

  override fun listen() {
    // Registers this object as the listener whose addedAsync, updatedAsync and removedAsync
    // receive prototype changes.
    transientChangesMultiplexer.addListener(XdCustomFieldPrototype.Companion, listener = this)
  }

  override fun addedAsync(added: XdCustomFieldPrototype) {
    // Events that arrive before the trees are initialised are ignored, as are prototypes of other
    // types.
    if (prefixTrees.isInited() && !added.isRemoved && added.type == customFieldType) {
      add(added)
    }
  }

  override fun updatedAsync(old: XdCustomFieldPrototype, current: XdCustomFieldPrototype) {
    if (prefixTrees.isInited() && !current.isRemoved) {
      val oldType = old.type
      val curType = current.type
      // A prototype whose type changed is not handled here; only same-type updates of this
      // installer's type are applied.
      if (oldType == curType && curType == customFieldType) {
        // A change in name, aliases or localized name changes the keys, so the old keys are
        // removed and the new ones added; a change in ordinal alone leaves the keys and updates
        // the field in place.
        if (old.name != current.name
            || old.aliases != current.aliases
            || old.localizedName != current.localizedName
        ) {
          remove(old)
          add(current)
        } else if (old.ordinal != current.ordinal) {
          updateOrdinal(current)
        }
      }
    }
  }

  override fun removedAsync(removed: XdCustomFieldPrototype) {
    if (prefixTrees.isInited() && removed.type == customFieldType) {
      remove(removed)
    }
  }

  override fun createFieldValue(entity: F, matchingStart: Int): CustomFieldNode {
      // The node is always built with the entity's first alias.
      return CustomFieldNode(entity, entity.aliases.first())
  }

  override fun add(prototype: XdCustomFieldPrototype) {
    val field = toField(prototype)
    // One node per alias, so a field with three aliases occupies three keys.
    for (it in field.aliases) {
      add(treeKey, it.alias, CustomFieldNode(field, it))
    }
  }

  override fun remove(prototype: XdCustomFieldPrototype) {
    // Keys come from the given prototype's aliases plus its name; the localized name is removed
    // separately below, but only when non-empty.
    val aliases = (prototype.getAliases(1).map { it.alias } + prototype.name)
    val predicate = createParamPredicate(prototype)

    for (it in aliases) {
      remove(treeKey, it, predicate)
    }

    val localizedName = prototype.localizedName
    if (!localizedName.isNullOrEmpty()) {
      remove(treeKey, localizedName, predicate)
    }
  }

  private fun updateOrdinal(fieldPrototype: XdCustomFieldPrototype) {
    // The live field object is taken from the tree, and its ordinal is set directly without
    // re-insertion.
    val field = categorizedFieldService.findCategorizedField(fieldPrototype)
    if (field is CategorizedCustomField) {
      field.ownOrdinal = fieldPrototype.ordinal
    }
  }

  protected fun createParamPredicate(expected: XdCustomFieldPrototype): IPredicate {
    return IPredicate { fieldNode ->
      fieldNode is CustomFieldNode && (fieldNode.field as CategorizedCustomField).prototype == expected
    }
  }
}
