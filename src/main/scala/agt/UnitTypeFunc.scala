package agt

import GLSecRefSyntax._

/**
 * Wraps one GType and declares no supertype, so it is not itself a TypeFunction.
 */
case class UnitTypeFunc(t: GType)
