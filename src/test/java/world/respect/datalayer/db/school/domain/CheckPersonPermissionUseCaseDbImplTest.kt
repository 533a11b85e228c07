/*
 * Checks that an administrator may write a student: the stored admin's roles, joined with the
 * seeded grants, must grant PERSON_STUDENT_WRITE_PERMISSIONS.
 */
package world.respect.datalayer.db.school.domain

import io.ktor.http.Url
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.rules.TemporaryFolder
import world.respect.datalayer.AuthenticatedUserPrincipalId
import world.respect.datalayer.db.school.*
import world.respect.datalayer.school.domain.CheckPersonPermissionUseCase.PermissionsRequiredByRole.WRITE_PERMISSIONS
import world.respect.datalayer.school.model.PersonRoleEnum.STUDENT
import world.respect.datalayer.shared.XXHashUidNumberMapper
import world.respect.libxxhash.jvmimpl.XXStringHasherCommonJvm

class CheckPersonPermissionUseCaseDbImplTest {

    @get:Rule
    val temporaryFolder = TemporaryFolder()

    @Test
    fun givenAuthenticatedUserIsAdmin_whenCheckWritePermissionForStudent_thenReturnsTrue() = runBlocking {
        testSchoolDb(temporaryFolder.newFolder()) { db ->
            val mapper = XXHashUidNumberMapper(XXStringHasherCommonJvm())
            db.toDataSource("1", Url("http://localhost/")).insertAdmin()
            AddDefaultSchoolPermissionGrantsUseCase(db, mapper)()
            // The target guid "2" differs from the caller "1", so the self shortcut is skipped and
            // the answer must come from the admin row, whose uid is the hash of "1".
            Assert.assertTrue(CheckPersonPermissionUseCaseDbImpl(AuthenticatedUserPrincipalId("1"), db, mapper)("2", STUDENT, WRITE_PERMISSIONS))
        }
    }
}
