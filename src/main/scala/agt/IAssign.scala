package agt

import scala.language.implicitConversions

import agt.CSLSyntax._
import agt.GLSecRefSyntax._
import agt.IntrinsicSyntaxGLSecRef._
import IExp._

import fif.ImplicitOps._

import math.Ordering.Implicits._

object IAssign{
    def apply(pc : IPc, t1 : IntrinsicTerm, t2 : IntrinsicTerm): IAssign = {
      // Evidence that pc joined with the reference's label stays below the stored cell's label.
      val evl = Interior(Leq(CJoinLabelFunc(pc.lc, t1.tpe.lbl),t1.tpe.ref.lbl))
      val ev1 = Interior(t1.tpe,t1.tpe)
      val ev2 = Interior(t2.tpe,t1.tpe.ref)
      IAssign(pc,t1,t2,ev1,ev2,t1.tpe,evl)
    }
  }
