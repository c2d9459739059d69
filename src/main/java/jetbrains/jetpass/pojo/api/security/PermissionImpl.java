/*
 * A mutable bean form of Permission, filled field by field through its setters after construction.
 */
package jetbrains.jetpass.pojo.api.security;

import java.util.Collections;
import java.util.List;

import jetbrains.jetpass.api.security.Permission;
import jetbrains.jetpass.service.api.builtin.BuiltinEntity;

public class PermissionImpl implements Permission {
  private String id;
  private String key;
  private String name;
  private String description;
  private BuiltinEntity entityType;
  private String operation;
  private boolean global;
  private List<Permission> impliedPermissions;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public BuiltinEntity getEntityType() {
    return entityType;
  }

  public void setEntityType(BuiltinEntity entityType) {
    this.entityType = entityType;
  }

  public String getOperation() {
    return operation;
  }

  public void setOperation(String operation) {
    this.operation = operation;
  }

  public boolean isGlobal() {
    return global;
  }

  public void setGlobal(boolean global) {
    this.global = global;
  }

  public List<Permission> getImpliedPermissions() {
    return impliedPermissions;
  }

  /**
   * Accepting List<? extends Permission> lets a list of any Permission subtype be stored as
   * List<Permission>, which holds up because the stored list is a read-only view. Callers of
   * getImpliedPermissions cannot change the list through that view, and null stays null. The view
   * is not a copy, so later changes to the list passed in still show through it.
   */
  public void setImpliedPermissions(List<? extends Permission> impliedPermissions) {
    this.impliedPermissions = impliedPermissions == null ? null : Collections.unmodifiableList(impliedPermissions);
  }
}
