/*
 * 替身：Cocos2d-x 引擎的 Cocos2dxActivity（引擎本身不在此重建）。
 * 只有游戏代码调用的成员：onCreate 显示引擎的视图，getGLView() 返回它。
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	private Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A plain view with no renderer or native engine, unlike Cocos2d-x.
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	public Cocos2dxGLSurfaceView getGLView() {
		return mGLSurfaceView;
	}
}
