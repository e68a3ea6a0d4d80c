/*
 * Callback that receives an item object and its list position.
 */
package com.valvivio.video.view;

public interface AdapterItemClick {

    public void itemClick(Object o,int position);

}
