/*
 * Common shape of reducers, where reduce runs a term and returns a BaseResult.
 */
package agt

trait BaseReducer[T] {
  def reduce(): BaseResult
}
