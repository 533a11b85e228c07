/*
 * Declares the permission check and builds permission names, e.g. TEACHER with WRITE_PERMISSIONS
 * gives "PERSON_TEACHER_WRITE_PERMISSIONS".
 */
package world.respect.datalayer.school.domain

import world.respect.datalayer.school.model.PersonRoleEnum

interface CheckPersonPermissionUseCase {

    suspend operator fun invoke(guid: String, targetPersonRole: PersonRoleEnum, permission: PermissionsRequiredByRole): Boolean

    enum class PermissionsRequiredByRole {
        WRITE_PERMISSIONS;

        fun permissionFor(role: PersonRoleEnum) = "PERSON_${role}_$name"
    }
}
