package fr.landato.sleep;

import fr.landato.sleep.fragment.BaseFragment;

/**
 * 为了能够让fragment获取到back键，让宿主activity实现这个接口
 */
public interface BackHandledInterface{
	/**
	 * 设置当前的Fragment到接口中
	 *
	 * @param selectedFragment 选中的Fragment
	 */
	void setSelectedFragment(BaseFragment selectedFragment);
}
