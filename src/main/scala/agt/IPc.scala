/*
 * Builds IPc values and extracts their evidence and two labels; matching null gives None instead
 * of throwing.
 */
package agt

import GLSecRefSyntax.GLabel
import IntrinsicSyntaxGLSecRef._

object IPc {
  def apply(evr: Evidence, lr: GLabel, lc: GLabel): IPc = new IPc(evr, lr, lc)
  def unapply(pc: IPc): Option[(Evidence, GLabel, GLabel)] =
    if (pc eq null)
      None
    else
      Some((pc.evr, pc.lr, pc.lc))
}
