// Stand-in for the AdvancedLuban listener, which no registry serves: the callbacks Luban (this
// folder) calls on the main thread.
package me.shaohui.advancedluban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
