package jetbrains.jetpass.importing.rest

import jetbrains.jetpass.dao.dnq.api.JetPassDAOContainer
import jetbrains.jetpass.spring.SpringUtils

/**
 * File-private container, taken from the same "daoContainer" bean.
 */
private val daoContainer: JetPassDAOContainer by SpringUtils.bean("daoContainer")
