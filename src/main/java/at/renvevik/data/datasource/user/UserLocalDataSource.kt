/*
 * Implements IUserLocalDataSource by forwarding each call to the injected IPreferences, adding no
 * state of its own.
 */
package at.renvevik.data.datasource.user

import at.renvevik.data.Result
import at.renvevik.domain.preferences.IPreferences
import at.renvevik.utils.Servers
import javax.inject.Inject

class UserLocalDataSource @Inject constructor(
    private val sp: IPreferences,
) : IUserLocalDataSource {

    override suspend fun clearUser() {
        sp.clearUser()
    }

    override suspend fun setCurrentProfileId(id: Long) {
        sp.setCurrentProfileId(id)
    }

    override suspend fun unlockDeveloperMode() {
        sp.unlockDeveloperMode()
    }

    override suspend fun getCurrentServerName(): Result<String> {
        // Always wraps the name in Success, so an exception thrown by the lookup propagates
        // instead of becoming a Result.
        return Result.Success(sp.getCurrentCentralName())
    }

    override suspend fun setCurrentServer(server: Servers) {
        // Passes the enum ordinal, matching the index suffix of the seeded server keys.
        sp.setCurrentCentralInstance(server.ordinal)
    }

    override suspend fun saveUserCredentials(id: Long, login: String, password: String) {
        sp.saveProfileCredentials(login, password)
    }

    override suspend fun setNewConfig(key: String, value: String) {
        sp.setNewConfig(key, value)
    }
}
