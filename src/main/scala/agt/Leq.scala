/*
 * Judgment relating two label functions, f1 and f2.
 */
package agt

import IntrinsicSyntaxGLSecRef._

case class Leq(f1: LabelFunction, f2: LabelFunction) extends Judgment
