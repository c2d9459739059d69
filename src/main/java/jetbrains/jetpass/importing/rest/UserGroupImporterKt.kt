/*
 * Exposes the Spring bean named daoContainer as a module-wide property for the importers.
 */
package jetbrains.jetpass.importing.rest

import jetbrains.jetpass.dao.dnq.api.JetPassDAOContainer
import jetbrains.jetpass.spring.SpringUtils

internal val daoContainer: JetPassDAOContainer by SpringUtils.bean("daoContainer")
