// Stand-in for the Baidu location SDK (com.baidu.location.BDNotifyListener): a listener for
// coming near a point.
package com.baidu.location;

public abstract class BDNotifyListener {

    public abstract void onNotify(BDLocation location, float distance);
}
