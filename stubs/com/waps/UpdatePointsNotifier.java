// Stand-in for the points wall's callback interface (an outside ad service, not rebuilt here).
package com.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int total);

	void getUpdatePointsFailed(String error);
}
