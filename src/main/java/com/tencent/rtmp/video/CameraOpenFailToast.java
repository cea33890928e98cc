package com.tencent.rtmp.video;

import android.widget.Toast;

/**
 * Runnable that shows a toast saying the camera failed to open.
 */
final class CameraOpenFailToast
  implements Runnable
{
  final CameraController2 owner;
  
  CameraOpenFailToast(CameraController2 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    Toast.makeText(this.owner.config.context, "打开摄像头失败，请确认摄像头权限是否打开", Toast.LENGTH_SHORT).show();
  }
}
