package com.sohu.inputmethod.shotdict;

/**
 * Callback reporting an upgrade status as an integer code.
 */
interface UpdateListener {
	/**
	 * 获得升级状态
	 * 
	 * @param status
	 *            升级状态
	 */
	public void upgradeStatus(int status);
}
