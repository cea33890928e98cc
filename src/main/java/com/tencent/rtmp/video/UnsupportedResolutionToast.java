package com.tencent.rtmp.video;

import android.widget.Toast;

/**
 * Runnable that shows a toast about an unsupported video resolution.
 */
final class UnsupportedResolutionToast
  implements Runnable
{
  final CameraController2 owner;
  
  UnsupportedResolutionToast(CameraController2 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    Toast.makeText(this.owner.config.context, "step1：不支持的视频分辨率", Toast.LENGTH_SHORT).show();
  }
}
