/*
 * Exception carrying only a message; it is the error side of BaseResult.r.
 */
package agt

class IRuntimeException(message: String) extends Exception(message)
