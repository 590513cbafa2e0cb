/*
 * Renders a judgment between two judgment functions under evidence as LaTeX, with the evidence and
 * a turnstile in front; implementors supply both operator strings.
 */
package agt

import agt.IntrinsicSyntaxGLSecRef.{Evidence, JudgmentFunction, UnitLabelFunc, UnitTypeFunc}

trait CJudgment {

  val ev: Evidence
  val F1: JudgmentFunction
  val F2: JudgmentFunction

  val op: String
  val cop: String

  def toLatex: String = {
    // A pair of unit label functions or a pair of unit type functions uses the bare cop
    // connective, and any other pair is wrapped in widetilde with op.
    val judgment = (F1, F2) match {
      case (tf1: UnitLabelFunc, tf2: UnitLabelFunc) => {
        tf1.toLatex ++ cop ++ tf2.toLatex
      }
      case (tf1: UnitTypeFunc, tf2: UnitTypeFunc) => {
        tf1.toLatex ++ cop ++ tf2.toLatex
      }
      case _ => {
        s"\\widetilde{${F1.toLatex}" ++ op ++ s"${F2.toLatex}}"
      }
    }
    s"${ev.toLatex}\\vdash" ++ judgment
  }

  def judgmentSimpleOf: JudgmentSimple = JudgmentSimple(toLatex)
}
