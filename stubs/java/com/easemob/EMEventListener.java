// Stand-in for the easemob chat SDK (com.easemob.EMEventListener): told of chat events (new messages).
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
