package cn.hz.ycqy.wonderlens;

import android.widget.Toast;

import cn.hz.ycqy.wonderlens.bean.DataException;
import cn.hz.ycqy.wonderlens.model.ReLoginEvent;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * Receives the value of a request whose bean.Result envelope LogoUploader.result() or
 * scheduledResult() has opened: the result goes to _onNext; the envelope's exception arrives as a
 * DataException and goes to _onError with its code and message; an I/O failure goes to
 * _onNetWorkFailed. A chain without the envelope (the helpdesk calls) hands its beans to _onNext
 * as they are.
 */
public abstract class ResultSubscriber<T> extends Subscriber<T> {
    /**
     * Server error code: the session is no longer valid. No code is posted to _onError for it; a
     * ReLoginEvent is posted instead.
     */
    public static final int CODE_SESSION_EXPIRED = 65537;

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof DataException) {
            DataException exception = (DataException) e;
            if (exception.code == CODE_SESSION_EXPIRED) {
                EventBus.getDefault().post(new ReLoginEvent());
            } else {
                _onError(exception.code, exception.getMessage());
            }
        } else if (LogoUploader.isNetworkError(e)) {
            if (!_onNetWorkFailed()) {
                Toast.makeText(CustomApplication.getInstance(), "网络连接失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Anything else (an HTTP error status, a body that does not parse) has no server code.
            e.printStackTrace();
            _onError(-1, e.getMessage());
        }
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }

    public abstract void _onNext(T t);

    /**
     * Shows the server's message.
     */
    public void _onError(int code, String message) {
        Toast.makeText(CustomApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true when the failure was handled; false shows the default network message.
     */
    public boolean _onNetWorkFailed() {
        return false;
    }
}
