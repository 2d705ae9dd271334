/*
 * Single-method callback that hands a reload type string to its implementer.
 */
package com.lorritra.library.interfaces;

public interface CallBackToReLoad {

	void callBackChoose(String reloadType);

}
