/*
 * Keeps a box counter; renderers draw a red box when it equals one.
 */
package agt

trait Boxeable {
	var boxed = 0;
	def startBoxedTimer: Unit = {
		boxed = 1
	}
	def unboxLevel: Unit = {
		if (boxed > 0) {
			boxed = boxed - 1	
		} 
	}
	def boxLevel: Unit = {
		boxed = boxed + 1	
	}
}
