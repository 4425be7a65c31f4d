package cn.hz.ycqy.wonderlens;

/**
 * ResultSubscriber under the names the game and collection screens use: onSuccess for _onNext,
 * onFailure for _onError.
 */
public abstract class ApiSubscriber<T> extends ResultSubscriber<T> {

    public abstract void onSuccess(T t);

    /**
     * Shows the server's message, as ResultSubscriber does.
     */
    public void onFailure(int code, String message) {
        super._onError(code, message);
    }

    @Override
    public void _onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void _onError(int code, String message) {
        onFailure(code, message);
    }
}
