// Stand-in for the easemob chat SDK (com.easemob.EMCallBack): the outcome of an SDK task, called
// on the task's own thread.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
