/*
 * Seeds default role grants and checks the authenticated user's permissions by joining the roles
 * in their stored person JSON against those grants.
 */
package world.respect.datalayer.db.school.domain

import world.respect.datalayer.AuthenticatedUserPrincipalId
import world.respect.datalayer.db.RespectSchoolDatabase
import world.respect.datalayer.school.domain.CheckPersonPermissionUseCase
import world.respect.datalayer.school.domain.CheckPersonPermissionUseCase.PermissionsRequiredByRole
import world.respect.datalayer.school.model.PersonRoleEnum
import world.respect.datalayer.school.model.PersonRoleEnum.*
import world.respect.datalayer.shared.XXHashUidNumberMapper

class AddDefaultSchoolPermissionGrantsUseCase(private val db: RespectSchoolDatabase, private val uidNumberMapper: XXHashUidNumberMapper) {

    /**
     * Six rows: SCHOOL_ADMINISTRATOR may write all four roles, and TEACHER only STUDENT and
     * PARENT. Each uid hashes "role/permission", so running this again replaces rows rather than
     * duplicating them.
     */
    operator fun invoke() = db.insert("INSERT OR REPLACE INTO permission_grant (uid, role, permission)",
        mapOf(SCHOOL_ADMINISTRATOR to entries, TEACHER to listOf(STUDENT, PARENT)).flatMap { (role, writableRoles) ->
            writableRoles.map { PermissionsRequiredByRole.WRITE_PERMISSIONS.permissionFor(it) }
                .map { listOf(uidNumberMapper("$role/$it"), role.name, it) }
        })
}

class CheckPersonPermissionUseCaseDbImpl(
    private val authenticatedUserPrincipalId: AuthenticatedUserPrincipalId,
    private val db: RespectSchoolDatabase,
    private val xxHasher: XXHashUidNumberMapper,
) : CheckPersonPermissionUseCase {

    /**
     * One's own guid passes without a query; otherwise only the caller's roles and
     * targetPersonRole count. An administrator asking about STUDENT needs
     * PERSON_STUDENT_WRITE_PERMISSIONS, which the seeded grants hold, and a caller with no person
     * row gets false.
     */
    override suspend fun invoke(guid: String, targetPersonRole: PersonRoleEnum, permission: PermissionsRequiredByRole) =
        guid == authenticatedUserPrincipalId.guid || db.query("SELECT EXISTS(SELECT 1 FROM person, json_each(person.json, '$.roles') " +
            "JOIN permission_grant ON role = value ->> 'roleName' WHERE person.uid = ? AND permission = ?)",
            xxHasher(authenticatedUserPrincipalId.guid), permission.permissionFor(targetPersonRole)) { it.getBoolean(1) }
}
