/*
 * A judgment relating two type functions, with f1 on the left and f2 on the right.
 */
package agt

import IntrinsicSyntaxGLSecRef._

case class Sub(f1: TypeFunction, f2: TypeFunction) extends Judgment
