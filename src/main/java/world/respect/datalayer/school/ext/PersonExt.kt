package world.respect.datalayer.school.ext

import world.respect.datalayer.school.model.*

fun Person.primaryRole(): PersonRoleEnum = roles.first { it.isPrimaryRole }.roleName
