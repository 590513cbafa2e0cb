package agt

import scala.language.implicitConversions

import agt.CSLSyntax._
import agt.GLSecRefSyntax._
import agt.IntrinsicSyntaxGLSecRef._
import IExp._

import fif.ImplicitOps._

import math.Ordering.Implicits._

case class IAsc(override val pc : IPc, e : IntrinsicTerm, t : GType, ev : Evidence) extends ISerious with IValue {
    def pprint: String = e.pprint + " :: " + t.pprint
    def toLatex(implicit o:IOptions) : String =
      attachType(s"(${new EvidenceTerm(ev,e).toLatex(o)} :: ${t.toLatex})")

    val tpe = t
    val lat = e.lat
    val subTerms: Seq[IntrinsicTerm] = Seq(e)
    /**
     * The only judgment checks e's type against the ascribed t under ev, so tpe is t, not e.tpe.
     */
    val judgments: Seq[CSub] = Seq(CSub(ev,e.tpe,t))
    val evidences: Seq[Evidence] = Seq(ev)
    def duplicate = copy()
  }
