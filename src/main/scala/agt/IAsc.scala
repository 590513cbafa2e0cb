/*
 * Represents a type ascription of an intrinsic term: the result takes the ascribed type t and
 * keeps e's label, and it records one subtyping judgment from e's type to t under the evidence ev.
 */
package agt

import scala.language.implicitConversions

import agt.GLSecRefSyntax._
import agt.IntrinsicSyntaxGLSecRef._

case class IAsc(override val pc : IPc, e : IntrinsicTerm, t : GType, ev : Evidence) extends ISerious with IValue {
    def pprint: String = e.pprint + " :: " + t.pprint
    def toLatex(implicit o:IOptions) : String =
      attachType(s"(${new EvidenceTerm(ev,e).toLatex(o)} :: ${t.toLatex})")

    val tpe = t
    val lat = e.lat
    override val subTerms: Seq[IntrinsicTerm] = Seq(e)
    override val judgments: Seq[CSub] = Seq(CSub(ev,e.tpe,t))
    override val evidences: Seq[Evidence] = Seq(ev)
    def duplicate = copy()
  }

object IAsc {
  // The evidence is the interior of the term's type and the ascribed type.
  def apply(pc : IPc, e : IntrinsicTerm, t : GType) : IAsc = IAsc(pc, e, t, Interior(e.tpe, t))
}
