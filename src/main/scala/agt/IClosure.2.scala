package agt
import agt.GLSecRefSyntax.{FuncType, GLabel}
import agt.IntrinsicSyntaxGLSecRef._
import agt.RuntimeGLSecRef.Env

// substitutionMode sits in a second parameter list, so it takes no part in equality
case class IClosure(pc:IPc, x:IVar, t:IntrinsicTerm, lbl:GLabel, env:Env[IVar])(substitutionMode:SubstitutionModel.Value) extends SimpleValue {
  val lat: GLabel = t.lat
  val tpe: FuncType = FuncType(x.tpe, t.tpe, lbl, lat)
  val subTerms: Seq[IntrinsicTerm] = Seq(t)
  /**
   * The environment is printed only under explicit substitution.
   */
  def pprint: String = s"(${Syntax.lambdaS}${x.pprint}. ${t.pprint})"+(if (substitutionMode == SubstitutionModel.Explicit) env.pprint else "")
  def toLatex(implicit o: IOptions): String = attachType(s"(\\lambda ${x.toLatex}. ${t.toLatex})"+(if (substitutionMode == SubstitutionModel.Explicit) env.toLatex else ""))
  /**
   * The copy method does not carry the second parameter list over, so the substitution mode has to
   * be passed again.
   */
  def duplicate: IClosure = copy()(substitutionMode)
  def cjoin(lbl2: GLabel): SimpleValue = copy(lbl = lbl.cjoin(lbl2))(substitutionMode)
}
