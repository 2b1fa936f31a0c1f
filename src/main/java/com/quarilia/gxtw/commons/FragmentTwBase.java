/*
 * Fragment base that gives FragmentBase's two hooks empty bodies.
 */
package com.quarilia.gxtw.commons;

import com.quarilia.commons.base.activity.FragmentBase;

/**
 * Fragment 基类
 *
 */
public class FragmentTwBase extends FragmentBase {

	@Override
	protected void lazyLoadData() {

	}

	@Override
	protected void childInit() {

	}

}
