/*
 * A closed range of gradual labels with a lower and an upper bound. Operations on it combine the
 * bounds pointwise, and the result counts as valid only while the lower bound is leq the upper.
 */
package agt

import GLSecRefSyntax.{GLabel, Top, Bot, Unknown}

case class Interval(lbl1: GLabel, lbl2: GLabel) {
  def pprint : String =  {
    (lbl1, lbl2) match {
      // Equal bounds print as one label, and the range Bot to Top prints as Unknown, which
      // reverses how Interior.bounds widens it.
      case (l1,l2) if l1 == l2 => l1.pprint
      case (_: Bot, _ : Top) => Unknown().pprint
      case _ => s"[${lbl1.pprint}, ${lbl2.pprint}]"
    }
  }

  def toLatex : String = {
    (lbl1, lbl2) match {
      case (l1, l2) if l1 == l2 => l1.toLatex
      case (l1: Bot, l2: Top) => Unknown().toLatex
      case _ => s"[${lbl1.toLatex}, ${lbl2.toLatex}]"
    }
  }

  def cjoin(i: Interval) : Interval = Interval(lbl1.cjoin(i.lbl1), lbl2.cjoin(i.lbl2))
  def cmeet(i: Interval) : Interval = Interval(lbl1.cmeet(i.lbl1), lbl2.cmeet(i.lbl2))

  def valid : Boolean = lbl1.leq(lbl2)

  /**
   * Intersection raises the lower bound and lowers the upper bound, and throws if the two ranges
   * do not overlap.
   */
  def meet(i: Interval) : Interval = {
    val ni = Interval(lbl1.cjoin(i.lbl1), lbl2.cmeet(i.lbl2))
    if (ni.valid) ni
    else throw new Error("Cannot calculate meet between " + this.pprint + " and " + i.pprint)
  }

}
