/*
 * Single-method callback that receives an integer flags value through DoUpdate.
 */
package com.briroto.platform.common;

public interface BrirotoListener {
	
	public void DoUpdate(int nFlags);
}
