/*
 * Posts a text through the TelegramService Retrofit interface, which is built anew from
 * TelegramClient on every send. The request runs on the io scheduler, and the caller gets nothing
 * back: neither the reply nor a way to cancel it. Each Chat constant carries the chat id passed to
 * sendMessage.
 */
package kg.yandex.taxiregistration.lib.utils.telegramm;

import android.util.Log;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import kg.yaros.shtraf.api.TelegramService;
import kg.yaros.shtraf.network.TelegramClient;
import okhttp3.ResponseBody;

/**
 * Sends a text to a Telegram chat through the bot; the reply is only logged.
 */
public class MyTelegramRequest {

    private static final String TAG = "MyTelegramRequest";

    public enum Chat {
        TAXI_N1("TELEGRAM_CHAT_ID");

        public final String _ChatId;

        Chat(String pChatId) {
            _ChatId = pChatId;
        }
    }

    public static void send(Chat pChat, String pText) {
        TelegramService vService = new TelegramClient().getClient().create(TelegramService.class);
        // Plain text (no parse mode), so any characters the user typed go through as they are.
        vService.sendMessage(pChat._ChatId, pText, null)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody pBody) throws Exception {
                        // string() reads the whole reply into memory and consumes the body, so it
                        // can be read only once.
                        Log.d(TAG, "sent: " + pBody.string());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Failures are only logged; nothing is retried or reported to the caller.
                        Log.d(TAG, "error: " + e.getMessage());
                    }
                });
    }
}
