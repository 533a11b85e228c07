/*
 * testSchoolDb opens a database in a folder and closes it after the block, even on failure;
 * insertAdmin stores and returns an administrator whose guid defaults to the authenticated user's.
 */
package world.respect.datalayer.db.school

import world.respect.datalayer.db.RespectSchoolDatabase
import world.respect.datalayer.school.model.*
import java.io.File

suspend fun testSchoolDb(dir: File, block: suspend (RespectSchoolDatabase) -> Unit) = RespectSchoolDatabase(dir).use { block(it) }

fun SchoolDataSourceDb.insertAdmin(guid: String = authenticatedUser.guid) =
    Person(guid, "Admin", "User", PersonGenderEnum.MALE, listOf(PersonRole(true, PersonRoleEnum.SCHOOL_ADMINISTRATOR)))
        .also { personDataSource.store(listOf(it)) }
