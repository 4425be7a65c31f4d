/*
 * Stand-in for Luban's callback (top.zibin.luban.OnCompressListener, 1.0.x), which is not served.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
