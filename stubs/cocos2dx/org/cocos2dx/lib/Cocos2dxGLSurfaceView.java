/*
 * 替身：Cocos2d-x 引擎的视图（不做渲染）。
 * setPlatformType 把平台类型写进日志。
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * This extends plain View rather than GLSurfaceView as in Cocos2d-x.
 */
public class Cocos2dxGLSurfaceView extends View {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setPlatformType(String platformType) {
		Log.d("Cocos2dxGLSurfaceView", "platform " + platformType);
	}
}
