/*
 * Reuses the sugar web page screen; once the parent's onCreate has built it, only the title text
 * is replaced.
 */
package com.quarilia.gxtw.activity.mine;

import android.os.Bundle;

/**
 * 白糖指数网页(Intent参数"URL")，与TWAtySugarWeb相同，只是标题不同
 */
public class TWAtySugarIndexWeb extends TWAtySugarWeb {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText("白糖指数");
	}
}
