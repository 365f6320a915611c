/*
 * Sends the check request to the other-auth server and reports through two LiveData fields: mResp
 * gets the body of a 2xx reply, and mError gets the throwable's message or the HTTP status
 * message. The subscription goes into the caller's CompositeDisposable, so clearing it drops a
 * pending result.
 */
package kg.yandex.taxiregistration.lib.network

import androidx.lifecycle.MutableLiveData
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Response

class ApiOtherRepo(private val disposables: CompositeDisposable) {

    val mResp  = MutableLiveData<BaseResponse>()
    val mError = MutableLiveData<String>()

    fun check(pCode: String, pPhone: String) {
        val service: iApiOtherAuth = ApiClient().otherAuthClient.create(iApiOtherAuth::class.java)

        disposables.add(service.checkTelegram(pCode, pPhone)
                .compose(MyObservableSetThreads())
                .subscribe(
                        { onSuccess(it) },
                        { onError(it)   }
                ))
    }

    private fun onError(e: Throwable) {
        // LiveData allows setting value only on the main thread, so this relies on
        // MyObservableSetThreads delivering there.
        mError.value = e.message
    }

    private fun onSuccess(response: Response<BaseResponse>) {
        if (response.isSuccessful) {
            mResp.value = response.body()
        } else {
            mError.value = response.message()
        }
    }
}
