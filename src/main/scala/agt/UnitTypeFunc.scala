/*
 * Lifts one GType to a type function, and each projection reads that type's matching part and
 * wraps it again.
 */
package agt

import GLSecRefSyntax._
import IntrinsicSyntaxGLSecRef._

case class UnitTypeFunc(t : GType) extends TypeFunction {
  /**
   * Inversion and toMeet return this value unchanged.
   */
  override def inv = this

  override def toMeet = this

  def toLatex = t.toLatex

  def pprint = t.pprint

  def baseType = t

  def label : UnitLabelFunc = UnitLabelFunc(t.lbl)

  def dom = UnitTypeFunc(t.dom)

  def cod = UnitTypeFunc(t.cod)

  def lat : UnitLabelFunc = UnitLabelFunc(t.latent)

  def ref = UnitTypeFunc(t.ref)
}
