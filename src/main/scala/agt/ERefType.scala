/*
 * Reference type pairing an inner EType with its own Interval label.
 */
package agt

import agt.IntrinsicSyntaxGLSecRef._


case class ERefType(t:EType,lbl:Interval) extends EType {
  override def toLatex: String = "\\Refl{" + lbl.toLatex + "}{" + t.toLatex + "}"
  override def pprint: String = "Ref_" + lbl.pprint + " " + t.pprint

  /**
   * Only the outer label is joined with o; the inner type t is kept as is.
   */
  override def cjoin(o: Interval): EType = ERefType(t,lbl cjoin o)
}
