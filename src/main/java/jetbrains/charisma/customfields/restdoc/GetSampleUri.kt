/*
 * Supplies the constant sample request URI; its fields query names the attributes, including
 * nested bundle values, project and field data, that the sample response covers.
 */
package jetbrains.charisma.customfields.restdoc

internal object GetSampleUri : () -> String {
  override fun invoke(): String {
    return "https://example.myjetbrains.com/youtrack/api/admin/projects/0-0/fields/92-4?fields=id,name,aliases,bundle(id,isUpdateable,name,values(archived,releaseDate,released,id,name)),canBeEmpty,emptyFieldText,field(name,id,isAutoAttached,isDisplayedInIssueList,isPublic,isUpdateable),project(id,name)"
  }
}
