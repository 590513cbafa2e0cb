/*
 * Ordering judgment under evidence, rendered with the subl operator symbols.
 */
package agt

import agt.IntrinsicSyntaxGLSecRef.{Evidence, JudgmentFunction}

case class CLeq(ev: Evidence, F1: JudgmentFunction, F2: JudgmentFunction) extends CJudgment {
  val op: String = "\\subl"
  val cop: String = "\\csubl"
}
