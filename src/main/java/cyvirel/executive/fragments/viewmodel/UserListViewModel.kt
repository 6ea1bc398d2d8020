/*
 * Holds a user list that observers read through a LiveData created on first request. The
 * application and both API repositories go to BaseViewModel, and the Room repository is kept in a
 * private field.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.UserDetail
import cyvirel.executive.network.BaseViewModel

import kotlinx.coroutines.launch

class UserListViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    private val roomRepository: RoomRepository
) : BaseViewModel(app, apiRepo, apiPhpRepo) {

    private var userListLiveData: MutableLiveData<List<UserDetail>>? = null

    fun getUserList(userType: String) {
        launch {
        }
    }

    /**
     * The MutableLiveData is created on the first call and the same instance is returned after
     * that, so every observer shares one stream. The !! holds because the field is set just above
     * and is never set back to null in this class.
     */
    fun getUserListLiveData(): LiveData<List<UserDetail>> {
        if (userListLiveData == null) {
            userListLiveData = MutableLiveData()
        }
        return userListLiveData!!
    }
}
