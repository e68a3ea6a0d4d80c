/*
 * Callback contract for a platform action: completion with result data, error, or cancel.
 */
package com.liulishuo.share.model;

import android.os.Bundle;

public interface PlatformActionListener {
  void onComplete(Bundle data);

  void onError();

  void onCancel();
}
