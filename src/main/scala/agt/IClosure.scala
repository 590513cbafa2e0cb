/*
 * Represents a lambda closure as a value that holds its variable, body, label and environment. Its
 * function type comes from the body, and the substitution mode decides whether printing shows the
 * environment.
 */
package agt

import agt.GLSecRefSyntax._
import agt.IntrinsicSyntaxGLSecRef._
import agt.RuntimeGLSecRef._

// The substitution mode sits in a second parameter list, so it is not part of the extractor.
case class IClosure(pc: IPc, x: IVar, t: IntrinsicTerm, lbl: GLabel, env: Env[IVar])
                   (val substitutionMode: SubstitutionModel.Value) extends SimpleValue {
  val lat: GLabel = t.lat
  val tpe: FuncType = FuncType(x.tpe, t.tpe, lbl, lat)
  override val subTerms = Seq(t)
  override val evidences = Seq()
  override val judgments = Seq()
  def pprint: String = s"(${Syntax.lambdaS}${x.pprint}. ${t.pprint})"+(if (substitutionMode == SubstitutionModel.Explicit) env.pprint else "")
  def toLatex(implicit o: IOptions): String = attachType(s"(\\lambda ${x.toLatex}. ${t.toLatex})"+(if (substitutionMode == SubstitutionModel.Explicit) env.toLatex else ""))
  /**
   * The mode is passed again because copy only rebuilds the first parameter list.
   */
  def duplicate: IClosure = copy()(substitutionMode)
  /**
   * Only the label is joined, and the body and environment are kept.
   */
  def cjoin(lbl2: GLabel): SimpleValue = copy(lbl = lbl.cjoin(lbl2))(substitutionMode)
}
