/*
 * Builds and checks an intrinsic if-then-else term. The companion apply derives the evidences and
 * label from the subterm types. The constructor re-checks each subterm type against its target and
 * throws ITypeError on failure, then exposes the subterms, evidences and CSub judgments.
 */
package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._
import agt.IntrinsifyGLsecRef._

object IIte {
  /**
   * The condition's target is a BoolType carrying the condition's own label, and both branches
   * target their cjoin, so lbl equals t1.tpe.lbl.
   */
  def apply(pc: IPc, t1: IntrinsicTerm, t2: IntrinsicTerm, t3: IntrinsicTerm): IIte = {
    val join = t2.tpe cjoin t3.tpe
    IIte(pc, t1, t2, t3,
      Interior(t1.tpe, BoolType(t1.tpe.lbl)),
      Interior(t2.tpe, join),
      Interior(t3.tpe, join),
      t1.tpe.lbl)
  }
}

case class IIte(pc: IPc, t1:IntrinsicTerm, t2:IntrinsicTerm ,t3:IntrinsicTerm ,
                ev1:Evidence,ev2:Evidence,ev3:Evidence, lbl:GLabel) extends ISerious {
  
  val join : GType = t2.tpe cjoin t3.tpe
  // These checks run on every construction, including direct calls that bypass the companion
  // apply.
  if(!(t1.tpe leq BoolType(lbl)))
    throw ITypeError(this,t1.tpe,BoolType(lbl))
  if(!(t2.tpe leq join))
    throw ITypeError(t2,t2.tpe,join)
  if(!(t3.tpe leq join))
    throw ITypeError(t3,t3.tpe,join)

  val tpe = join cjoin lbl
  
  val lat = (t1.lat cmeet t2.lat) cmeet t3.lat

  override val subTerms = Seq(t1,t2,t3)

  override val evidences = Seq(ev1,ev2,ev3)

  def pprint: String = {
    "if " ++ t1.pprint ++ " then " ++ t2.pprint ++ " else " ++ t3.pprint
  }

  override def toLatex(implicit o:IOptions) : String =
    attachType("(\\ite{" ++ EvidenceTerm(ev1,t1).toLatex(o) ++
                       "}{" ++ ev2.toLatex ++ " " ++ t2.toLatex(o) ++
                       "}{" ++ ev3.toLatex ++ " " ++ t3.toLatex(o) ++
                       "})")

  override val judgments = Seq(
    CSub(ev1, t1.tpe, BoolType(t1.tpe.lbl)),
    CSub(ev2,t2.tpe,join),
    CSub(ev3,t3.tpe,join))
}
