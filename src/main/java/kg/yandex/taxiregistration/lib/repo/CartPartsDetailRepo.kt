/*
 * Sends an ad creation request and reports the outcome through two LiveData fields that a view
 * model can observe. createAds builds a new ApiService, composes the call with
 * ObserveOnMainThread, and adds the subscription to the CompositeDisposable the caller owns, so
 * clearing it drops the pending callback. A 2xx response posts the body's status as the success
 * value; a non-2xx response or a thrown error posts a message as the error value.
 */
package kg.yandex.taxiregistration.lib.repo

import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import kg.yandex.taxiregistration.lib.model.Ads
import kg.yandex.taxiregistration.lib.model.Status
import kg.yandex.taxiregistration.lib.network.ApiClient
import kg.yandex.taxiregistration.lib.utils.ObserveOnMainThread
import kg.yaros.shtraf.api.ApiService
import retrofit2.Response

class CartPartsDetailRepo(private val disposables: CompositeDisposable) {

// PUBLIC Ссылки для доступа в VIEWMODEL
    open val successCodeLiveData = MutableLiveData<String>()
    open val errorCodeLiveData  = MutableLiveData<String>()


    open fun createAds(ads: Ads) {

        val service: ApiService = ApiClient().buySellClient.create(ApiService::class.java)

        disposables.add(service.createAds(ads)
                .compose(ObserveOnMainThread ())
                .subscribe(
                                { onSuccessGetCode(it) },
                                { onErrorGetCode(it)   }
        ))
    }

    private fun onErrorGetCode(e: Throwable) {
        // Assigning value throws if it runs off the main thread. The message of the exception may
        // be null.
        errorCodeLiveData.value = e.message
    }

    private fun onSuccessGetCode(response: Response<Status>) {
       // isSuccessful covers HTTP codes 200 to 299. For example, a 404 goes to the else branch
       // with the HTTP reason phrase.
       if(response.isSuccessful) {
           // A successful response with an empty body posts null here.
           successCodeLiveData.value = response.body()?.status
       }else{
        errorCodeLiveData.value = response.message()
       }
    }

}
