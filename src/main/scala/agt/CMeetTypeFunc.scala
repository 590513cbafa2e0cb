package agt

import agt.IntrinsicSyntaxGLSecRef.{CMeetTypeFunc, TypeFunction}

object CMeetTypeFunc extends ((TypeFunction, TypeFunction) => CMeetTypeFunc) with Serializable {
  override def toString = "CMeetTypeFunc"

  def apply(t1: TypeFunction, t2: TypeFunction): CMeetTypeFunc = new CMeetTypeFunc(t1, t2)

  /**
   * A null argument gives None, so matching on null falls through instead of throwing.
   */
  def unapply(func: CMeetTypeFunc): Option[(TypeFunction, TypeFunction)] =
    if (func == null) None else Some((func.t1, func.t2))
}
