/*
 * Shows an optional progress dialog, runs MyHTTPClient's command on a new thread, then on the main
 * looper dismisses the dialog and routes the outcome. The show step is posted before the worker
 * starts, and the main looper runs posts in order, so done always sees the dialog that was shown.
 * The two factory methods differ only in whether errors are also shown to the user.
 */
package kg.yandex.taxiregistration.lib.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kg.yandex.taxiregistration.lib.view.utils.MyStandard;

/**
 * Runs one server command off the UI thread and hands the result to _OperationDone on the UI
 * thread. The result is always posted, so _OperationDone may be set after start returns.
 */
public class ServerTask {

    public interface OperationDoneInterface {
        void onSuccess(String pResult);

        void onError(String pError);
    }

    public OperationDoneInterface _OperationDone;

    private static final Handler _Handler = new Handler(Looper.getMainLooper());

    private final Context _Context;
    private final boolean _ShowError;
    private ProgressDialog _Progress;

    private ServerTask(Context pContext, boolean pShowError) {
        _Context = pContext;
        _ShowError = pShowError;
    }

    /**
     * Errors are shown to the user, then passed to onError.
     */
    public static ServerTask start(Context pContext, String pMessage, MyHTTPClient.Cmd pCmd) {
        ServerTask vTask = new ServerTask(pContext, true);
        vTask.run(pMessage, pCmd);
        return vTask;
    }

    /**
     * Errors only go to onError.
     */
    public static ServerTask startSilentDialog(Context pContext, String pMessage, MyHTTPClient.Cmd pCmd) {
        ServerTask vTask = new ServerTask(pContext, false);
        vTask.run(pMessage, pCmd);
        return vTask;
    }

    private void run(final String pMessage, final MyHTTPClient.Cmd pCmd) {
        if (pMessage != null) {
            Runnable vShow = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The dialog is indeterminate and not cancelable, so the user cannot
                        // dismiss it while the command runs. If showing it fails, _Progress stays
                        // null and done skips the dismiss.
                        _Progress = ProgressDialog.show(_Context, null, pMessage, true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // On the main thread the dialog appears before start returns; from any other thread it
            // is posted.
            if (Looper.myLooper() == Looper.getMainLooper()) vShow.run();
            else _Handler.post(vShow);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String vResult = null;
                String vError = null;
                try {
                    // Any exception becomes an error string. A null result with no exception still
                    // goes to onSuccess, as null.
                    vResult = MyHTTPClient.create().cmd(pCmd);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Falls back to toString, which includes the class name, when the exception
                    // has no message, so pError is never null on failure.
                    vError = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final String fResult = vResult;
                final String fError = vError;
                _Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        done(fResult, fError);
                    }
                });
            }
        }).start();
    }

    private void done(String pResult, String pError) {
        if (_Progress != null) {
            try {
                _Progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            _Progress = null;
        }
        if (pError != null) {
            if (_ShowError)
                MyStandard.error(_Context instanceof Activity ? (Activity) _Context : null, pError);
            // onError runs after the error has been shown, and only if a callback was set by then.
            if (_OperationDone != null) _OperationDone.onError(pError);
        } else {
            if (_OperationDone != null) _OperationDone.onSuccess(pResult);
        }
    }
}
