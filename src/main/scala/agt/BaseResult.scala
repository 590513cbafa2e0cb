/*
 * Outcome of a reduction: either a final term or a runtime error, plus configurations, LaTeX steps
 * and a step count.
 */
package agt

trait BaseResult {
  val r: Either[Syntax.Term, IRuntimeException]
  val configurations: List[IConfLatex]
  val latex: List[String]
  val step: Int
  def finished: Boolean
}
