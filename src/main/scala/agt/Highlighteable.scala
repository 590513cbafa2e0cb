/*
 * Keeps a highlight countdown: a start sets it to two, and each unhighlight step lowers it towards
 * zero.
 */
package agt

trait Highlighteable {
	var highlight = 0;
	def startHighlightTimer: Unit = {
		highlight = 2
	}
	def unhighlightLevel: Unit = {
		if (highlight > 0) {
			highlight = highlight - 1	
		} 
	}
}
