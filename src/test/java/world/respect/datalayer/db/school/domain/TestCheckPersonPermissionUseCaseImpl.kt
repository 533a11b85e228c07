/*
 * A test checks that a user whose only role is student is refused write permission over an admin.
 * It creates a school database in a temporary folder, inserts an admin, writes the default
 * permission grants and stores a student through the admin's data source. It then builds the
 * permission check with the student as the authenticated principal and asserts a false result.
 */
package world.respect.datalayer.db.school.domain

import io.ktor.http.Url
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import world.respect.datalayer.AuthenticatedUserPrincipalId
import world.respect.datalayer.db.school.insertAdmin
import world.respect.datalayer.db.school.testSchoolDb
import world.respect.datalayer.db.school.toDataSource
import world.respect.datalayer.school.domain.CheckPersonPermissionUseCase
import world.respect.datalayer.school.ext.primaryRole
import world.respect.datalayer.school.model.Person
import world.respect.datalayer.school.model.PersonGenderEnum
import world.respect.datalayer.school.model.PersonRole
import world.respect.datalayer.school.model.PersonRoleEnum
import world.respect.datalayer.shared.XXHashUidNumberMapper
import world.respect.libxxhash.jvmimpl.XXStringHasherCommonJvm
import kotlin.test.assertFalse

class TestCheckPersonPermissionUseCaseImpl {

    @Rule
    @JvmField
    val temporaryFolder = TemporaryFolder()

    @Test
    fun givenAuthenticatedUserIsStudent_whenCheckWritePermissionForAdmin_thenReturnsFalse() {
        runBlocking {
            val tmpSchoolDir = temporaryFolder.newFolder()
            testSchoolDb(tmpSchoolDir) { db ->
                val adminUid = "1"
                val studentUid = "2"

                val adminSchoolDs = db.toDataSource(adminUid, Url("http://localhost:8098/"))
                val adminPerson = adminSchoolDs.insertAdmin(adminUid)
                // The default grants go into the same db before the student exists and before the
                // check runs.
                val addDefaultGrantsUseCase = AddDefaultSchoolPermissionGrantsUseCase(
                    db, XXHashUidNumberMapper(XXStringHasherCommonJvm())
                )
                addDefaultGrantsUseCase()

                // The student is stored through the admin's data source, with one role marked
                // primary: STUDENT.
                adminSchoolDs.personDataSource.store(listOf(Person(
                    guid = studentUid,
                    givenName = "Student",
                    familyName = "User",
                    gender = PersonGenderEnum.FEMALE,
                    roles = listOf(PersonRole(
                        isPrimaryRole = true,
                        roleName = PersonRoleEnum.STUDENT
                    ))
                )))

                // The check authenticates as the student, not the admin, while reading the same
                // db.
                val checkPersonUseCase = CheckPersonPermissionUseCaseDbImpl(
                    authenticatedUserPrincipalId = AuthenticatedUserPrincipalId(studentUid),
                    db = db,
                    xxHasher = XXHashUidNumberMapper(XXStringHasherCommonJvm())
                )

                // The target is the admin, judged by its primary role, against the write
                // permissions that role requires.
                val grantedThePermission = checkPersonUseCase(
                    guid = adminPerson.guid,
                    targetPersonRole = adminPerson.primaryRole(),
                    permission = CheckPersonPermissionUseCase.PermissionsRequiredByRole.WRITE_PERMISSIONS
                )

                assertFalse(grantedThePermission)
            }
        }
    }

}
