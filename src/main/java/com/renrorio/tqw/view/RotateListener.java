/*
 * Callback that reports the selected position once a rotation ends.
 */
package com.renrorio.tqw.view;

public interface RotateListener {
	public void showEndRotate(int selectPosition);
}
