/*
 * Security-labelled types, where each variant carries an Interval label. The shared accessors
 * pattern-match on the concrete variant and reject any other shape. meet walks two types of
 * matching shape in parallel and meets their labels and components recursively, so a function type
 * meets its domain, codomain, label and latent label.
 */
package agt

import Syntax._

trait EType {
  self =>
  def lbl: Interval
  def toLatex: String
  def pprint: String
  def cjoin(o: Interval): EType

  /**
   * cod, dom and latent accept only EFuncType, and ref only ERefType. Any other type throws a
   * TypeError naming it.
   */
  def cod: EType =
    self match
      case EFuncType(t1, t2, lbl, lat) => t2
      case _ =>  throw TypeError("Wrong type for cod "+self)
  def dom: EType =
    self match
      case EFuncType(t1, t2, lbl, lat) => t1
      case _ =>  throw TypeError("Wrong type for dom "+self)
  def ref: EType =
    self match
      case ERefType(t1, _) => t1
      case _ =>  throw TypeError("Wrong type for iref "+self)
  def lab: Interval = lbl
  def latent: Interval  =
    self match
      case EFuncType(_,_,_,lat) => lat
      case _ => throw TypeError("Wrong type for lat "+self)
  // Pointwise meet of two types of the same shape
  def meet(e: EType): EType = 
    (self,e) match 
      case (EBoolType(i1),EBoolType(i2)) => EBoolType(i1.meet(i2))
      case (EIntType(i1),EIntType(i2)) => EIntType(i1.meet(i2))
      case (EUnitType(i1),EUnitType(i2)) => EUnitType(i1.meet(i2))
      case (ERefType(t1,r1),ERefType(t2,r2)) => ERefType(t1.meet(t2),r1.meet(r2))
      case (EFuncType(t11,t12,lbl1,lat1),EFuncType(t21,t22,lbl2,lat2)) => 
        EFuncType(t11.meet(t21),t12.meet(t22),lbl1.meet(lbl2),lat1.meet(lat2))
      case _ => throw Error("Cannot calculate meet between "+self.pprint+" and "+e.pprint)
}
