/*
 * Lists the directions a refresh can come from and maps stored int codes back to them.
 */
package in.eltedor.view.swiperefresh;

/**
 * SwipyRefreshLayout的刷新方向
 * 
 * 
 */
public enum SwipyRefreshLayoutDirection {
	// 上。
	TOP(0x0),		
	// 下。
	BOTTOM(0x1),		
	// 上和下都可以。                                                                                                                                                                               
	BOTH(0x2);		

	private int mValue;

	private SwipyRefreshLayoutDirection(int value) {
		mValue = value;
	}

	/**
	 * Scans the values for a matching code. A code of 1 returns BOTTOM, and a code that matches
	 * nothing, such as 5, falls back to BOTH.
	 */
	public static SwipyRefreshLayoutDirection getFromInt(int value) {
		for (SwipyRefreshLayoutDirection v : SwipyRefreshLayoutDirection.values()) {
			if (v.mValue == value) {
				return v;
			}
		}
		return BOTH;
	}
}
