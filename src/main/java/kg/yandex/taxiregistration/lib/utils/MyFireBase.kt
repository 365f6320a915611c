/*
 * Puts Firebase topic subscription and analytics logging behind one singleton. subscribeTo
 * upper-cases the topic and logs the result when it arrives. action logs an event named after an
 * enum constant and puts the description under the "method" key, using the application instance as
 * context.
 */
package kg.yandex.taxiregistration.lib.utils

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import kg.yandex.taxiregistration.lib.conf.MyApp

object MyFireBase {

    enum class AnaliticAction {
        add_taxi_driver_added,
        add_taxi_driver_first,
        add_taxi_driver_start
    }

    fun subscribeTo(topicName: String) {
        // The catch only covers exceptions thrown while the request starts. A failed subscription
        // arrives later as an unsuccessful task in the listener.
        try {
            FirebaseMessaging
                    .getInstance()
                    .subscribeToTopic(topicName.toUpperCase()
                    ).addOnCompleteListener { task ->
                        run {
                            if (!task.isSuccessful) {
                                Log.d("Firebase_subscribe", task.exception?.message.toString())
                            } else {
                                // This logs the name as it was passed in, not the upper-cased
                                // topic that was subscribed.
                                Log.d("Firebase_subscribe", topicName)
                            }
                        }
                    }
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    fun action(pAction: AnaliticAction, pDescription:String) {
        // The event name is the constant's name verbatim, for example add_taxi_driver_start.
        FirebaseAnalytics.getInstance(MyApp._Instance).logEvent(pAction.name, Bundle().apply {
                putString("method", pDescription)
        })
    }

}
