/*
 * Runs the command-line entry on its built-in sample and on broken text. The sample must leave
 * out.tex with more than two flalign blocks, the last containing "10^{". Text that fails to parse
 * must print only "Parse Error" and write no file.
 */
import java.io.{ByteArrayOutputStream, File}
import scala.io.Source

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class MainTest {
  val out = new File("out.tex")

  @Test def writesTheStepsOfTheSample(): Unit = {
    out.delete()
    Main.main(Array())
    val tex = Source.fromFile(out).mkString
    val blocks = tex.split("""\\begin\{flalign\*\}""").drop(1)
    assertTrue(blocks.size > 2)
    assertTrue(blocks.last.contains("10^{"), blocks.last)
    assertTrue(tex.contains("\\end{document}"))
  }

  @Test def writesNothingForTextThatDoesNotParse(): Unit = {
    // Without this delete, a file left by the other test would hide whether this one wrote
    // anything.
    out.delete()
    val printed = new ByteArrayOutputStream()
    Console.withOut(printed)(Main.toLatex("1 +"))
    assertEquals("Parse Error", printed.toString.trim)
    assertFalse(out.exists())
  }
}
