/*
 * Empty subclass of BaseFragment that adds no behavior of its own.
 */
package com.valvivio.video.offline.fragment.base;

import com.valvivio.video.base.BaseFragment;

public class BaseRecordFragment extends BaseFragment {
}
