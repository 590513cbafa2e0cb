package agt

import GLSecRefSyntax.FuncType
import agt.IntrinsicSyntaxGLSecRef.{CJoinLabelFunc, Evidence, IApp, IPc, Interior, IntrinsicTerm, Leq, glabel2UnitFunction}

object IApp {
  def apply(pc: IPc, t1: IntrinsicTerm, t2: IntrinsicTerm): IApp = {
    // Compute the expected function type and the evidences for t1, t2 and the latent effect
    val funtype = FuncType(t1.tpe.dom, t1.tpe.cod, t1.tpe.lab, t1.tpe.latent)
    val d1ᐩ: Evidence = Interior(t1.tpe, funtype)
    val d2ᐩ: Evidence = Interior(t2.tpe, funtype.dom)
    // Evidence that pc joined with the function's label stays within its latent label.
    val evl: Evidence = Interior(Leq(CJoinLabelFunc(pc.lc, funtype.lbl), funtype.lat))

    new IApp(pc, t1, t2, d1ᐩ, d2ᐩ, funtype, evl)
  }
}
