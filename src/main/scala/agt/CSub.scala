/*
 * Judgment that pairs evidence with two judgment functions, whose operators are rendered in LaTeX
 * as \sub and \csub.
 */
package agt
import IntrinsicSyntaxGLSecRef._

case class CSub(ev: Evidence, F1: JudgmentFunction, F2: JudgmentFunction) extends CJudgment {
  val op = "\\sub"
  val cop = "\\csub"
}
