/*
 * Boolean type carrying an interval label, which it prints as LaTeX or plain text.
 */
package agt
import IntrinsicSyntaxGLSecRef._

case class EBoolType(lbl: Interval) extends EType {
  def toLatex: String = s"\\Boolean_{${lbl.toLatex}}"
  def pprint: String = s"Boolean_${lbl.pprint}"
  /**
   * Only the label changes, joined with o through Interval.cjoin, so the result is still a Boolean
   * type.
   */
  def cjoin(o: Interval): EType = EBoolType(lbl.cjoin(o))
}
