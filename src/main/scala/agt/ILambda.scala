package agt

import agt.GLSecRefSyntax._
import agt.IntrinsicSyntaxGLSecRef._

/**
 * Holds parameter, body and label only; construction runs no type checks.
 */
case class ILambda(pc:IPc, x:IVar, t:IntrinsicTerm, lbl:GLabel){

}
