/*
 * Evidence made of two ETypes, rendered as LaTeX with optional highlight and red box, projected
 * component-wise into type or label evidence, and combined by consistent transitivity or label
 * join.
 */
package agt

import IntrinsicSyntaxGLSecRef.*

case class EvidenceType(l:EType, r:EType) extends Evidence {
  override def toLatex = 
    val text = "\\langle" + l.toLatex + "," + r.toLatex + "\\rangle" 
    val htext = 
      if this.highlight == 1 then 
         s"\\highlight{${text}}" 
      else text
    if this.boxed == 1 then 
      s"\\bbox[1px,border:2px solid red]{${htext}}"
    else htext
  /**
   * Each projection applies the same selector to both sides.
   */
  def invdom   = EvidenceType(l.dom, r.dom) 
  def invcod   = EvidenceType(l.cod, r.cod)  
  def invref   = EvidenceType(l.ref, r.ref)  
  def invlat   = EvidenceLabel(l.latent, r.latent)
  def invlbl   = EvidenceLabel(l.lbl, r.lbl)

  // Consistent transitivity; any failure is reported as a runtime error
  def trans(ev2: Evidence):Either[Evidence, IRuntimeException] = 
    val errorMsg = f"I can't calculate the consistent trasitivity between \\(${this.toLatex}\\) and \\(${ev2.toLatex}\\)"
    ev2 match
      // Meets the inner sides r and l2, then triangle rebuilds outer bounds; anything thrown
      // becomes a Right error.
      case EvidenceType(l2, r2) => try {
        Left(triangle(l, r meet l2, r2))
      } catch
        case e => Right(IRuntimeException(errorMsg))
      case _ => Right(IRuntimeException(errorMsg))
  end trans

  def cjoin(o:Evidence): Evidence = o match
    case EvidenceLabel(l2,r2) => EvidenceType(l cjoin l2, r cjoin r2)
    // Against type evidence, only its labels are joined.
    case EvidenceType(l2,r2)  => EvidenceType(l cjoin l2.lbl, r cjoin r2.lbl)
    case _ => throw new Exception("can't calculate join between these two evidences:" + this.toLatex + " and  " + o.toLatex)
  end cjoin

}
