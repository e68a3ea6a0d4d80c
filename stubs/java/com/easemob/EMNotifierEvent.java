// Stand-in for the easemob chat SDK (com.easemob.EMNotifierEvent): a chat event; for a new message
// its data is the EMMessage.
package com.easemob;

public class EMNotifierEvent {
    private final Object mData;

    public EMNotifierEvent(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
