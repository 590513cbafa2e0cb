package agt

import agt.GLSecRefSyntax._
import agt.IntrinsicSyntaxGLSecRef._
import agt.RuntimeGLSecRef._

// The substitution mode sits in a second parameter list, so it is not part of the extractor.
case class IClosure private(pc: IPc, x: IVar, t: IntrinsicTerm, lbl: GLabel, env: Env[IVar])
                           (val substitutionMode: SubstitutionMode.Value) extends IValue {
  val tpe = FunctionType(pc, x.tpe, t.tpe, lbl)
  /**
   * The closure's lattice comes only from its captured environment, not from the body term.
   */
  override val lat = env.lat
  override val subTerms = Seq(t)
  override val evidences = Seq()
  override val judgments = Seq()
}
