/*
 * Opens a Telegram bot deep link whose start parameter joins the fixed app code, the phone and the
 * hash with hyphens. If the launch throws, it shows an error through the given activity.
 */
package kg.yandex.taxiregistration.lib.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import kg.yandex.taxiregistration.lib.conf.MyApp
import kg.yandex.taxiregistration.lib.view.utils.MyStandard

object MyTelegram {

    private val appCode                      = "3265"

    fun openTelegramForCheck(pPhone: String,
                             pHash: String,
                             pActivity: Activity) {
        try {
            // With phone 555 and hash ab, the start parameter becomes 3265-555-ab.
            val url ="https://t.me/ExampleAuthorizeBot?start=${appCode}-${pPhone}-${pHash}"
            Log.d("TELEGRAM", url)
            val i  = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // This flag is required because the intent is started from the application context
            // rather than from an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            MyApp._Instance.startActivity(i)
        }catch (e:Exception){
            MyStandard.error(pActivity,"Ошибка открытия телеграм : ${e.message} ")
        }
    }

}
