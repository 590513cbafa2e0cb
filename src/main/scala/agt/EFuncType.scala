package agt

import agt.IntrinsicSyntaxGLSecRef._

case class EFuncType(t1:EType,t2:EType,lbl:Interval,lat:Interval) extends EType {
  // Wraps function types in parentheses when printing them as an argument or result
  def parentify(t:EType,f:EType=>String): String =
    t match {
      case _: EFuncType => "(" + f(t) + ")"
      case _ => f(t)
    }
  override def toLatex: String = parentify(t1,_.toLatex) + " \\overset{" + lat.toLatex + "}{\\rightarrow}_{" + lbl.toLatex + "} " + parentify(t2,_.toLatex)
  override def pprint: String = t1.pprint + " ->^" + lat.pprint + "_" + lbl.pprint + " " + t2.pprint

  /**
   * cjoin raises only this function's own label; the latency interval and the argument and result
   * types are carried over unchanged.
   */
  override def cjoin(o: Interval): EType = EFuncType(t1, t2, lbl cjoin o, lat)
}
