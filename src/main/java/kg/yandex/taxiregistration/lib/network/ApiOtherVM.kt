/*
 * A view model that owns a CompositeDisposable and passes it to ApiOtherRepo, so every
 * subscription the repo adds is dropped when onCleared clears the container.
 */
package kg.yandex.taxiregistration.lib.network

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable

class ApiOtherVM(application: Application) : AndroidViewModel(application)  {

    private val disposables  = CompositeDisposable()
    val repo                 = ApiOtherRepo(disposables)

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

}
