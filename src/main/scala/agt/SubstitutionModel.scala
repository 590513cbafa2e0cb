/*
 * Enumeration with exactly two values, Explicit and Implicit, for substitution models.
 */
package agt

object SubstitutionModel extends Enumeration {
  val Explicit, Implicit = Value
}
