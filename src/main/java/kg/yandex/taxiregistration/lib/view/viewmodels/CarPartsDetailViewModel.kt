/*
 * Gives the UI ad creation: createAds hands the ad to CartPartsDetailRepo, and the two LiveData
 * properties are the repo's own objects, so the view observes the repo's success and error codes
 * directly.
 */
package kg.yandex.taxiregistration.lib.view.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import kg.yandex.taxiregistration.lib.model.Ads
import kg.yandex.taxiregistration.lib.repo.CartPartsDetailRepo

class CarPartsDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val disposables = CompositeDisposable()
    /**
     * The repo gets this ViewModel's CompositeDisposable, so subscriptions added to it end in
     * onCleared.
     */
    private val repo        = CartPartsDetailRepo(disposables)

    val successCodeLiveData: MutableLiveData<String> = repo.successCodeLiveData
    val errorCodeLiveData  : MutableLiveData<String> = repo.errorCodeLiveData

    fun createAds(ads: Ads) {
        repo.createAds(ads)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
