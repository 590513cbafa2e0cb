/*
 * Switches that leave type superscripts or evidence out of the LaTeX output.
 */
package agt

case class IOptions(hideTypes:Boolean = false, hideEvidences:Boolean = false)
