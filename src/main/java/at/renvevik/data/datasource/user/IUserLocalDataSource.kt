/*
 * Suspend contract for local user state: profile selection, developer mode, active central server,
 * legacy credentials and free-form config entries.
 */
package at.renvevik.data.datasource.user

import at.renvevik.data.Result
import at.renvevik.utils.Servers

interface IUserLocalDataSource {
    suspend fun clearUser()
    suspend fun setCurrentProfileId(id: Long)
    suspend fun unlockDeveloperMode()

    suspend fun getCurrentServerName(): Result<String>
    suspend fun setCurrentServer(server: Servers)

    @Deprecated("Remove after completing new login for main activity")
    suspend fun saveUserCredentials(id: Long, login: String, password: String)
    suspend fun setNewConfig(key: String, value: String)
}
