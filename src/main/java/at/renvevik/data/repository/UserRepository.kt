/*
 * Turns the user account operations of the data sources into `Resource` values: password reset,
 * login and re-login, registration-code checks, child assignment and account deletion. Login and
 * `relogin` share one chain. Remote steps run first and stop at the first `Result.Error`. The
 * profile returned by `getSelf` is then written to `profileDao`, `userLocalDataSource` and `DB`,
 * and finally the institute configuration is copied into local config. The deletion-code calls
 * return an integer status, which one private mapper turns into success or a specific
 * `DeletingUserErrorEntity`. Because the login steps depend on each other, their order must be
 * kept.
 */
package at.renvevik.data.repository

import android.content.Context
import at.renvevik.data.Result
import at.renvevik.data.database.dao.ProfileDao
import at.renvevik.data.datasource.user.IUserLocalDataSource
import at.renvevik.db.DB
import at.renvevik.domain.Resource
import at.renvevik.domain.entity.ResetPasswordResultEntity
import at.renvevik.domain.error.IErrorHandler
import at.renvevik.domain.error.entities.DeletingUserErrorEntity
import at.renvevik.domain.error.entities.ErrorEntity
import at.renvevik.domain.mapper.toRegistrationCodeResult
import at.renvevik.domain.mapper.toResource
import at.renvevik.domain.preferences.IPreferences
import at.renvevik.domain.usecase.registration.AssignChildUseCase
import at.renvevik.model.Config
import at.renvevik.remote.datasource.central.ICentralRemoteDataSource
import at.renvevik.remote.datasource.user.UserRemoteDataSource
import at.renvevik.remote.dto.RegistrationCodeResultDTO
import at.renvevik.remote.dto.RegistrationCodeWithTypeDTO
import at.renvevik.utils.RegistrationAccountType
import at.renvevik.utils.Servers
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Each public method suspends and returns a `Resource`. Most of them convert a data-source
 * `Result` through `toResource` with `errorHandler`, so the caller never sees a raw `Result`.
 */
@Singleton
class UserRepository @Inject constructor(
    private val errorHandler: IErrorHandler,
    private val userRemoteDataSource: UserRemoteDataSource,
    private val userLocalDataSource: IUserLocalDataSource,
    private val centralRemoteDataSource: ICentralRemoteDataSource,
    private val profileDao: ProfileDao,
    private val sp: IPreferences,
    @ApplicationContext private val context: Context
) {
    /**
     * Always reports success, because `unlockDeveloperMode` gives no result to check.
     */
    suspend fun unlockDeveloperMode(): Resource<Unit> {
        userLocalDataSource.unlockDeveloperMode()
        return Resource.Success(Unit)
    }

    /**
     * Runs client authentication, then looks up the web instance for the given login or email, and
     * only then asks the remote source to reset the password.
     */
    suspend fun resetPassword(credentials: String): Resource<ResetPasswordResultEntity> {
        centralRemoteDataSource.authenticateAsClient()

        // If the lookup returns `Result.Error`, this non-local return ends `resetPassword` with
        // that error. If it succeeds, its value is dropped and execution falls through to the
        // reset call.
        centralRemoteDataSource.getWebInstanceForLoginOrEmail(credentials)
            .takeIf { it is Result.Error }
            ?.let {
                return toResource(it as Result.Error, errorHandler)
            }

        return toResource(userRemoteDataSource.resetPassword(credentials), errorHandler)
    }

    suspend fun getCurrentServerName(): Resource<String> {
        return toResource(userLocalDataSource.getCurrentServerName(), errorHandler)
    }

    /**
     * Like `unlockDeveloperMode`, this always returns `Success`, since `setCurrentServer` gives no
     * result.
     */
    suspend fun setCurrentServer(server: Servers): Resource<Unit> {
        userLocalDataSource.setCurrentServer(server)
        return Resource.Success(Unit)
    }

    /**
     * Three remote steps run in a fixed order: user authentication, web instance lookup and remote
     * login. Each one returns early on `Result.Error`, so later steps run only after earlier ones
     * succeed.
     */
    suspend fun login(username: String, password: String): Resource<Unit> {
        centralRemoteDataSource.authenticateAsUser(username, password)
            .takeIf { it is Result.Error }
            ?.let {
                return toResource(it as Result.Error, errorHandler)
            }

        centralRemoteDataSource.getWebInstanceForUser()
            .takeIf { it is Result.Error }
            ?.let {
                return toResource(it as Result.Error, errorHandler)
            }

        userRemoteDataSource.login(username, password)
            .takeIf { it is Result.Error }
            ?.let {
                return toResource(it as Result.Error, errorHandler)
            }

        // Any non-success result of `getSelf` becomes a fixed `UnknownError`. That error is not
        // passed through `errorHandler`, so its cause is lost.
        val selfResult = userRemoteDataSource.getSelf()
        if (selfResult !is Result.Success) {
            return Resource.Error(ErrorEntity.UnknownError("Error during getting profile info"))
        }
        val profile = selfResult.data
        // The profile is stored first, and its `id` then keys both the current-profile marker and
        // the saved credentials.
        profileDao.insertWithClear(profile)
        userLocalDataSource.setCurrentProfileId(profile.id)
        userLocalDataSource.saveUserCredentials(profile.id, username, password)

        // Role and module names are lowercased into hash sets, so a role named `ADMIN` is stored
        // as `admin`, and names that differ only by case merge into one entry. Each config pair
        // becomes a `Config` with `first` as key and `second` as value. A null `profile.config`
        // gives an empty set.
        DB.getInstance(context).apply {
            updateUserRoles(profile.roles.map { role -> role.name.lowercase() }.toHashSet())
            updateModules(profile.modules.map { module -> module.name.lowercase() }.toHashSet())
            updateConfig(mutableSetOf<Config>().also { configs ->
                profile.config?.forEach { conf ->
                    configs.add(Config().also { conf2 ->
                        conf2.key = conf.first
                        conf2.value = conf.second
                    })
                }
            })
        }
        // The institute configuration is optional. On failure it is skipped and login still
        // returns `Success`. On success, each entry is saved with `setNewConfig` under its key.
        userRemoteDataSource.getInstituteConfiguration()
            .takeIf { it2 -> it2 is Result.Success }
            ?.let {
                (it as Result.Success).data.forEach { pair ->
                    userLocalDataSource.setNewConfig(pair.key, pair.value)
                }
            }

        return Resource.Success(Unit)
    }

    /**
     * Needs client authentication and the user type before server validation. Either of those
     * failing returns its error, and the server is not asked.
     */
    suspend fun verifyRegistrationCode(code: String): Resource<RegistrationCodeResultDTO> {
        val authResult = centralRemoteDataSource.authenticateAsClient()
        if (authResult is Result.Error) return toResource(authResult, errorHandler)

        val userType = centralRemoteDataSource.getUserTypeByRegistrationCode(code)
        if (userType is Result.Error) return toResource(userType, errorHandler)

        // The cast of `userType` to `Success` holds here: `Result` has only `Success` and `Error`
        // (the exhaustive `when` in the mapper below shows this), and the `Error` case has already
        // returned.
        return when (val serverValidation = userRemoteDataSource.verifyRegistrationCode(code)) {
            is Result.Success -> {
                Resource.Success(
                    toRegistrationCodeResult(
                        serverValidation.data,
                        (userType as Result.Success).data
                    )
                )
            }
            else -> {
                toResource(serverValidation, errorHandler)
            }
        }
    }

    /**
     * Unlike `verifyRegistrationCode`, this skips central authentication and the type lookup, and
     * always pairs the server result with `RegistrationAccountType.ADULT`.
     */
    suspend fun verifyParentRegistrationCode(code: String): Resource<RegistrationCodeResultDTO> {
        return when (val serverType = userRemoteDataSource.verifyRegistrationCode(code)) {
            is Result.Success -> {
                Resource.Success(
                    toRegistrationCodeResult(
                        serverType.data,
                        RegistrationAccountType.ADULT
                    )
                )
            }
            else -> {
                toResource(serverType, errorHandler)
            }
        }
    }

    suspend fun getRegistrationCodeType(code: String): Resource<RegistrationCodeWithTypeDTO> {
        return toResource(userRemoteDataSource.getRegistrationCodeType(code), errorHandler)
    }

    /**
     * Both `assignChild` overloads copy `success` and `responseCode` from the remote result into
     * `AssignChildUseCase.Response`. They differ only in the remote call they make.
     */
    suspend fun assignChild(
        code: String,
        username: String,
        password: String
    ): Resource<AssignChildUseCase.Response> {
        return when (val assignResult = userRemoteDataSource.assignChild(code, username, password)) {
            is Result.Success -> {
                Resource.Success(
                    AssignChildUseCase.Response(
                        assignResult.data.success,
                        assignResult.data.responseCode
                    )
                )
            }
            else -> {
                toResource(assignResult, errorHandler)
            }
        }
    }

    suspend fun assignChild(code: String): Resource<AssignChildUseCase.Response> {
        return when (val assignResult = userRemoteDataSource.assignChild(code)) {
            is Result.Success -> {
                Resource.Success(
                    AssignChildUseCase.Response(
                        assignResult.data.success,
                        assignResult.data.responseCode
                    )
                )
            }
            else -> {
                toResource(assignResult, errorHandler)
            }
        }
    }

    /**
     * Request and resend share one mapper, so a status of 0 means success and the negative codes
     * map to the same errors as in `deleteUser`.
     */
    suspend fun requestDeletingCode(): Resource<Unit> {
        return convertDeletingCodeResultToResource(userRemoteDataSource.requestDeletingCode())
    }

    suspend fun resendDeletingCode() : Resource<Unit> {
        return convertDeletingCodeResultToResource(userRemoteDataSource.resendDeletingCode())
    }

    /**
     * Local user data and all stored profiles are cleared only when the mapped result is
     * `Success`, that is, when the remote status was 0. On any error the local state stays as it
     * was.
     */
    suspend fun deleteUser(code: String): Resource<Unit> {
        val result = userRemoteDataSource.deleteUser(code)
        return convertDeletingCodeResultToResource(result).also {
            if (it is Resource.Success) {
                userLocalDataSource.clearUser()
                profileDao.deleteAll()
            }
        }
    }

    /**
     * Does the same profile, role, module and config work as `login`, but after a redirect login
     * built from `data`. `credentials.first` is saved as the username and `credentials.second` as
     * the password.
     */
    suspend fun relogin(url : String, data : String, credentials : Pair<String, String>) : Resource<Unit> {

        sp.setCurrentWebInstance(url)

        // An error here returns before `getSelf`, so no profile or credentials are written.
        userRemoteDataSource.loginByRedirect(data)
            .takeIf { it is Result.Error }
            ?.let {
                return toResource(it as Result.Error, errorHandler)
            }

        val selfResult = userRemoteDataSource.getSelf()
        if (selfResult !is Result.Success) {
            return Resource.Error(ErrorEntity.UnknownError("Error during getting profile info"))
        }
        val profile = selfResult.data
        profileDao.insertWithClear(profile)
        userLocalDataSource.setCurrentProfileId(profile.id)
        userLocalDataSource.saveUserCredentials(profile.id, credentials.first, credentials.second)

        DB.getInstance(context).apply {
            updateUserRoles(profile.roles.map { role -> role.name.lowercase() }.toHashSet())
            updateModules(profile.modules.map { module -> module.name.lowercase() }.toHashSet())
            updateConfig(mutableSetOf<Config>().also { configs ->
                profile.config?.forEach { conf ->
                    configs.add(Config().also { conf2 ->
                        conf2.key = conf.first
                        conf2.value = conf.second
                    })
                }
            })
        }
        // As in `login`, a failed configuration fetch is ignored and does not change the `Success`
        // result.
        userRemoteDataSource.getInstituteConfiguration()
            .takeIf { it2 -> it2 is Result.Success }
            ?.let {
                (it as Result.Success).data.forEach { pair ->
                    userLocalDataSource.setNewConfig(pair.key, pair.value)
                }
            }

        return Resource.Success(Unit)
    }

    /**
     * Maps the remote status code: 0 is success, and each of −8, −7, −6, −5 and −4 gets its own
     * deletion error. Any other value, for example −3 or 1, becomes `DeletingUserUnhandledError`.
     * A transport-level `Result.Error` goes through `errorHandler.getError` instead.
     */
    private fun convertDeletingCodeResultToResource(result: Result<Int>): Resource<Unit> {
        return when (result) {
            is Result.Success -> {
                when (result.data) {
                    -8 -> {
                        Resource.Error(
                            DeletingUserErrorEntity.DeletingCodeEmailLimitError(
                                ""
                            )
                        )
                    }
                    -7 -> {
                        Resource.Error(
                            DeletingUserErrorEntity.UserHasNoEmailError(
                                ""
                            )
                        )
                    }
                    -6 -> {
                        Resource.Error(
                            DeletingUserErrorEntity.DeletingCodeAlreadyExistsError(
                                ""
                            )
                        )
                    }
                    -5 -> {
                        Resource.Error(
                            DeletingUserErrorEntity.ExpiredDeletingCodeError(
                                ""
                            )
                        )
                    }
                    -4 -> {
                        Resource.Error(
                            DeletingUserErrorEntity.DeletingCodeNotFoundError(
                                ""
                            )
                        )
                    }
                    0 -> {
                        Resource.Success(Unit)
                    }
                    else -> {
                        Resource.Error(
                            DeletingUserErrorEntity.DeletingUserUnhandledError(
                                ""
                            )
                        )
                    }
                }
            }
            is Result.Error -> {
                Resource.Error(errorHandler.getError(result.exception))
            }
        }
    }
}
